/*
 * Converts a hard disk image to another format by running bximage through the emulator. The
 * constructor records the resolved paths of the primary and secondary disks from the config, so
 * those mounted images can be refused as sources. Format buttons rewrite the destination name's
 * extension. The search button picks a source and proposes a "new_" destination. OK validates both
 * paths and the format before starting the conversion. Every choice returns false, so the dialog
 * stays open after each action, including after the conversion starts.
 */
package app.device;

import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

	public class ConvertHdDialog {
		public Lbochs emulator;
		public String primaryDiskPath;
		public String secondaryDiskPath;

		public ConvertHdDialog(Lbochs emulator) {
			this.emulator = emulator;
			StringBuffer sb;
			sb = new StringBuffer();
			// readPrimaryDisk fills sb with the configured path; an empty result leaves
			// primaryDiskPath null, which never equals a picked path.
			if (emulator.config.readPrimaryDisk(sb, null, null)) {
				if (sb.length() > 0)
					primaryDiskPath = emulator.resolvePath(sb.toString());
			}
			sb = new StringBuffer();
			if (emulator.config.readSecondaryDisk(sb, null, null)) {
				if (sb.length() > 0)
					secondaryDiskPath = emulator.resolvePath(sb.toString());
			}

			// The format radio buttons are registered as choice buttons, so checking one calls
			// onChoice with its id.
			final ChoiceDialog dialog = new ChoiceDialog(emulator, R.layout.hd_conv, "Convert Hard Disk",
					emulator.getResources().getDrawable(R.drawable.disk), new int[] { R.id.hdFlat, R.id.hdGrowing, R.id.hdVmdk,
							R.id.hdVpc, R.id.sourceHdDialogSearch, R.id.dialogOk }) {
				@Override
				public void initContent() {
				}
			};

			dialog.showChoices(new ChoiceDialog.ChoiceListener() {
				@Override
				public boolean onChoice(int b) {
					switch (b) {
					case R.id.hdFlat:
					case R.id.hdGrowing:
					case R.id.hdVmdk:
					case R.id.hdVpc:
						EditText destHdName = (EditText) dialog.findViewById(R.id.destHdName);
						String destHdNameString = destHdName.getText().toString();
						String ext;
						switch (b) {
						case R.id.hdGrowing:
							ext = "hd";
							break;
						case R.id.hdVmdk:
							ext = "vmdk";
							break;
						case R.id.hdFlat:
							ext = "img";
							break;
						case R.id.hdVpc:
							ext = "vhd";
							break;
						default:
							destHdName.setText(destHdNameString);
							return false;
						}

						// replace the extension of the destination name to match the chosen format
						if (destHdNameString != null && destHdNameString.length() != 0) {
							// The last dot marks the extension. Example: "win.vmdk" with Growing
							// gives "win.hd", "disk" with no dot gives "disk.hd", and "a.b.img"
							// with VPC gives "a.b.vhd"; an empty name stays empty.
							int idx = destHdNameString.lastIndexOf(".");
							destHdNameString = (idx == -1 ? destHdNameString : destHdNameString.substring(0, idx)) + "." + ext;
						}
						destHdName.setText(destHdNameString);
						break;
					case R.id.sourceHdDialogSearch:
						// The picker opens in the emulator's working directory and lists the image
						// extensions bximage is given here.
						FilePickerDialog picker = new FilePickerDialog(emulator, new File(emulator.getWorkingDir()), null);
						picker.fileIcon = emulator.getResources().getDrawable(R.drawable.disk);
						picker.setExtensions(new String[] { ".hd", ".img", ".grw", ".vmdk", ".vdi", ".vhd" });
						picker.callback = new FilePickerDialog.FileSelectionCallback() {
							@Override
							public void onFileSelected(File file) {
								String path = file.getAbsolutePath();

								// A picked file equal to a mounted disk path is rejected, and both
								// fields keep their previous text.
								if (path.equals(primaryDiskPath) || path.equals(secondaryDiskPath)) {
									emulator.messenger.showError("Sorry, disk is mounted:\n" + path);
								} else {
									EditText sourceHdPath = (EditText) dialog.findViewById(R.id.sourceHdPath);
									sourceHdPath.setText(emulator.toRelativePath(path));
									// Proposes "new_" plus the source file name, e.g. "dos.img"
									// becomes "new_dos.img"; a later format choice changes its
									// extension.
									String destHdPathString = "new_" + file.getName();
									EditText destHdPath = (EditText) dialog.findViewById(R.id.destHdName);
									destHdPath.setText(destHdPathString);
								}
							}
						};
						picker.showDialog();
						break;
					case R.id.dialogOk:
						String sourceHdPathString = ((EditText) dialog.findViewById(R.id.sourceHdPath)).getText().toString();
						if (sourceHdPathString.length() == 0) {
							emulator.messenger.showError("Source path name is empty");
							return false;
						}
						String destHdPathString = ((EditText) dialog.findViewById(R.id.destHdName)).getText().toString();
						if (destHdPathString.length() == 0) {
							emulator.messenger.showError("Destination name is empty");
							return false;
						}

						// Both names are resolved before the checks. The source must exist and not
						// be a directory, and the destination must not exist, so an existing file
						// is never overwritten.
						sourceHdPathString = emulator.resolvePath(sourceHdPathString);
						File f = new File(sourceHdPathString);
						if (f.isDirectory() || !f.exists()) {
							emulator.messenger.showError("Source file does not exist:\n" + sourceHdPathString);
							return false;
						}

						destHdPathString = emulator.resolvePath(destHdPathString);
						f = new File(destHdPathString);
						if (f.isDirectory() || f.exists()) {
							emulator.messenger.showError("Destination file is invalid or already exists:\n" + destHdPathString);
							return false;
						}

						// -1 means no format radio button is checked.
						int id = ((RadioGroup) dialog.findViewById(R.id.hdType)).getCheckedRadioButtonId();
						if (id == -1) {
							emulator.messenger.showError("Disk format not specified");
							return false;
						}
						String imgmode;
						switch (id) {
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
						// Example: Growing gives bximage -func=convert -imgmode=growing -q
						// followed by the resolved source and destination paths.
						String[] cmd = new String[6];
						cmd[0] = "bximage";
						cmd[1] = "-func=convert";
						cmd[2] = "-imgmode=" + imgmode;
						cmd[3] = "-q";
						cmd[4] = sourceHdPathString;
						cmd[5] = destHdPathString;
						emulator.runCommand(cmd, "Conversion terminated", "Conversion is progress...\n" + "(may be long)");
						return false;
					}
					return false;
				}
			});
		}
	}
