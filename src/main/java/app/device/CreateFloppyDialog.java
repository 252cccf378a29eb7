/*
 * Creates a blank floppy image by running bximage with the chosen size. The dialog starts with
 * "floppy.fd" and 1.44M. On OK it resolves the path, refuses an existing file or a directory, maps
 * the checked radio button to a size and starts the command. onChoice always returns false,
 * leaving the dialog open.
 */
package app.device;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.ChoiceDialog;

import java.io.File;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

	public class CreateFloppyDialog {
		public Lbochs emulator;

		public CreateFloppyDialog(Lbochs emulator) {
			this.emulator = emulator;

			final int[] buttons = { R.id.dialogOk };
			final ChoiceDialog dialog = new ChoiceDialog(emulator, R.layout.create_floppy, "Create Floppy",
					emulator.getResources().getDrawable(R.drawable.floppy), buttons) {
				@Override
				public void initContent() {
					((EditText) findViewById(R.id.floppyPath)).setText("floppy.fd");
					((RadioButton) findViewById(R.id.floppy144)).setChecked(true);
				}
			};

			dialog.showChoices(new ChoiceDialog.ChoiceListener() {
				@Override
				public boolean onChoice(int b) {
					switch (b) {
					case R.id.dialogOk:
						String floppyPath = ((EditText) dialog.findViewById(R.id.floppyPath)).getText().toString();
						// An empty name shows an error and stops before the path is resolved.
						if (floppyPath.length() == 0) {
							emulator.messenger.showError("Path name is empty");
							break;
						}
						floppyPath = emulator.resolvePath(floppyPath);
						File f = new File(floppyPath);
						// A directory path stops here without any error message.
						if (f.isDirectory())
							break;
						if (f.exists()) {
							emulator.messenger.showError("File already exists:\n" + floppyPath);
							break;
						}
						int id = ((RadioGroup) dialog.findViewById(R.id.floppyType)).getCheckedRadioButtonId();
						String floppyType;
						// The size buttons map to the -fd values 1.44M, 2.88M and 720k.
						switch (id) {
						case R.id.floppy144:
							floppyType = "1.44M";
							break;
						case R.id.floppy288:
							floppyType = "2.88M";
							break;
						case R.id.floppy720:
							floppyType = "720k";
							break;
						default:
							floppyType = null;
						}
						// Example: the defaults give bximage -func=create -fd=1.44M -q with the
						// resolved path of "floppy.fd".
						String[] cmd = new String[5];
						cmd[0] = "bximage";
						cmd[1] = "-func=create";
						cmd[2] = "-fd=" + floppyType;
						cmd[3] = "-q";
						cmd[4] = floppyPath;
						emulator.runCommand(cmd, "Floppy created", "Please wait...");
						break;
					}
					return false;
				}
			});
		}
	}
