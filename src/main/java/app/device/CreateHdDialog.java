/*
 * Creates a new hard disk image via bximage. The format radio buttons act as choice buttons and
 * replace the file name with "disk" plus that format's extension, overwriting anything typed. On
 * OK the path is resolved and must not exist, the size must parse as an integer within the limit
 * for its unit, and the format maps to a bximage imgmode before the command runs. The dialog stays
 * open after every choice.
 */
package app.device;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.ChoiceDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

	public class CreateHdDialog {
		public Lbochs emulator;

		public CreateHdDialog(Lbochs emulator) {
			this.emulator = emulator;
			final ChoiceDialog dialog = new ChoiceDialog(emulator, R.layout.create_hd, "Create Hard Disk",
					emulator.getResources().getDrawable(R.drawable.disk), new int[] { R.id.hdFlat, R.id.hdGrowing, R.id.hdVmdk,
							R.id.hdVpc, R.id.dialogOk }) {
				@Override
				public void initContent() {
					((EditText) findViewById(R.id.hdPath)).setText("disk.hd");
				}
			};

			dialog.showChoices(new ChoiceDialog.ChoiceListener() {
				@Override
				public boolean onChoice(int b) {
					switch (b) {
					case R.id.hdFlat:
						((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.img");
						break;
					case R.id.hdGrowing:
						((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.hd");
						break;
					case R.id.hdVmdk:
						((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.vmdk");
						break;
					case R.id.hdVpc:
						((EditText) dialog.findViewById(R.id.hdPath)).setText("disk.vhd");
						break;
					case R.id.dialogOk:
						String hdSizeString;
						String hdPathString = ((EditText) dialog.findViewById(R.id.hdPath)).getText().toString();
						if (hdPathString.length() == 0) {
							emulator.messenger.showError("Path name is empty");
							break;
						}
						hdPathString = emulator.resolvePath(hdPathString);
						File f = new File(hdPathString);
						// A directory path stops here without any error message.
						if (f.isDirectory())
							break;
						if (f.exists()) {
							emulator.messenger.showError("File already exists:\n" + hdPathString);
							break;
						}
						hdSizeString = ((EditText) dialog.findViewById(R.id.hdSize)).getText().toString();
						int typeId = ((RadioGroup) dialog.findViewById(R.id.hdType)).getCheckedRadioButtonId();
						int szTypeId = ((RadioGroup) dialog.findViewById(R.id.hdSizeType)).getCheckedRadioButtonId();
						// Any unit choice other than the GB button, including none, counts as
						// megabytes.
						String sizeUnit = (szTypeId == R.id.hdStGB) ? "G" : "M";

						if (hdSizeString.length() == 0) {
							emulator.messenger.showError("No size specified");
							break;
						}
						int hdSize;
						try {
							// Text that is not a plain integer, such as "1.5" or "10G", fails here
							// with a format error.
							hdSize = Integer.parseInt(hdSizeString);
						} catch (NumberFormatException e) {
							emulator.messenger.showError("Value format error");
							break;
						}
						// && binds tighter than ||, so the limits are 128000 for M and 128 for G;
						// e.g. 200 in GB is rejected, while 200 in MB passes.
						if (sizeUnit.equals("M") && hdSize > 128000 || sizeUnit.equals("G")
								&& hdSize > 128) {
							emulator.messenger.showError("Size is too big");
							break;
						}
						// The unit is appended only after the checks, e.g. "10" in GB becomes
						// "10G".
						hdSizeString = hdSizeString + sizeUnit;
						String imgmode;
						switch (typeId) {
						case R.id.hdVmdk:
							imgmode = "vmware4";
							break;
						case R.id.hdFlat:
							imgmode = "flat";
							break;
						case R.id.hdVpc:
							imgmode = "vpc";
							break;
						case R.id.hdGrowing:
							imgmode = "growing";
							break;
						default:
							imgmode = null;
						}
						// Example: Growing with 10 GB gives bximage -func=create -hd=10G
						// -imgmode=growing -q followed by the resolved path.
						String[] cmd = new String[6];
						cmd[0] = "bximage";
						cmd[1] = "-func=create";
						cmd[2] = "-hd=" + hdSizeString;
						cmd[3] = "-imgmode=" + imgmode;
						cmd[4] = "-q";
						cmd[5] = hdPathString;
						emulator.runCommand(cmd, "Hard Disk created", "Please wait...");
						break;
					}
					return false;
				}
			});
		}
	}
