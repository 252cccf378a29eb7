/*
 * Shows a dialog for the first configured CD-ROM drive, where the user can pick or clear an .iso
 * image path and choose ejected or inserted. The constructor reads the drive's path and status
 * parameters through JavaInterfaceLbochs, initContent fills the widgets, and a ChoiceListener
 * handles the buttons. On OK the path is checked when the drive is inserted, then written back as
 * parameters, applied as runtime options and recorded in the emulator config. The options menu is
 * closed last.
 */
package app.device;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;

import java.io.File;

import lb.myapp.lbochs.JavaInterfaceLbochs;
import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

	public class CdromDialog {

		public Lbochs emulator;
		public String cdromId;
		public String cdromPath;

		public CdromDialog(Lbochs emulator) {
			this.emulator = emulator;
			cdromId = JavaInterfaceLbochs.getFirstCdrom();
			// With no CD-ROM configured the constructor returns after the error, so no dialog is
			// built and cdromPath stays null.
			if (cdromId == null) {
				emulator.messenger.showError("No CDROM configured");
				return;
			}
			cdromPath = JavaInterfaceLbochs.getParamString(cdromId + ".path");
			// 0 = ejected, 1 = inserted
			final int status = JavaInterfaceLbochs.getParamEnum(cdromId + ".status");

			final ChoiceDialog dialog = new ChoiceDialog(emulator, R.layout.cdrom, "CD ROM", emulator.getResources().getDrawable(R.drawable.cdrom),
					new int[] { R.id.dialogOk, R.id.cdromDialogSearch, R.id.cdromDialogClearPath }) {
				// Shows the stored path in relative form and checks the radio button that matches
				// status 0 or 1.
				@Override
				public void initContent() {
					((EditText) findViewById(R.id.cdromPath)).setText(emulator.toRelativePath(cdromPath));
					((RadioButton) findViewById(status == 0 ? R.id.cdromEjected : status == 1 ? R.id.cdromInserted : -1)).setChecked(true);
				}
			};

			dialog.showChoices(new ChoiceDialog.ChoiceListener() {
				@Override
				public boolean onChoice(int b) {
					switch (b) {
					case R.id.cdromDialogClearPath:
						((EditText) dialog.findViewById(R.id.cdromPath)).setText("");
						break;

					case R.id.cdromDialogSearch:
						// The picker opens at the current image path resolved to an absolute file
						// and lists only .iso files.
						FilePickerDialog picker = new FilePickerDialog(CdromDialog.this.emulator, new File(emulator.resolvePath(cdromPath)), null);
						picker.fileIcon = emulator.getResources().getDrawable(R.drawable.cdrom);
						picker.setExtensions(new String[] { ".iso" });
						picker.callback = new FilePickerDialog.FileSelectionCallback() {
							@Override
							public void onFileSelected(File file) {
								// The absolute path is kept in cdromPath but the field shows it
								// relative; OK reads the field and resolves it again.
								cdromPath = file.getAbsolutePath();
								EditText filePath = (EditText) dialog.findViewById(R.id.cdromPath);
								filePath.setText(emulator.toRelativePath(cdromPath));
							}
						};
						picker.showDialog();
						break;

					case R.id.dialogOk:
						String pathCurrent = ((EditText) dialog.findViewById(R.id.cdromPath)).getText().toString();
						int statusCurrent;
						// Maps the checked radio button back to the enum value: ejected 0,
						// inserted 1, none checked -1.
						switch (((RadioGroup) dialog.findViewById(R.id.cdromStatus)).getCheckedRadioButtonId()) {
						case R.id.cdromEjected:
							statusCurrent = 0;
							break;
						case R.id.cdromInserted:
							statusCurrent = 1;
							break;
						default:
							statusCurrent = -1;
						}
						// Only an inserted disc needs an existing file; an ejected drive keeps
						// whatever is typed, even an empty path.
						if (statusCurrent == 1) {
							if (pathCurrent.length() > 0) {
								pathCurrent = emulator.resolvePath(pathCurrent);
								if (!new File(pathCurrent).exists()) {
									emulator.messenger.showError("File does not exist:\n" + pathCurrent);
									return false;
								}
							}
							// Example: after Clear path with Inserted checked, OK fails here and
							// returning false keeps the dialog open.
							if (pathCurrent.length() == 0) {
								emulator.messenger.showError("File name is null");
								return false;
							}
						}
						JavaInterfaceLbochs.setParamString(cdromId + ".path", emulator.toRelativePath(pathCurrent));
						JavaInterfaceLbochs.setParamEnum(cdromId + ".status", statusCurrent);
						// The parameters are set first so that updateRuntimeOptions applies the
						// new path and status.
						JavaInterfaceLbochs.updateRuntimeOptions();
						emulator.config.setCdromImage(emulator.toRelativePath(pathCurrent), statusCurrent == 1);
						emulator.resetMenuState();
						emulator.drivesMenu = true;
						emulator.optionsMenu.dismissDialog(true);
						return true;
					}
					// Clear and Search return false so the dialog stays open for further edits.
					return false;
				}
			});
		}
	}
