/*
 * Shows a dialog for a USB hard-disk image bound to one option slot. It parses the slot's existing
 * "disk:<format>:<path>" value, lets the user pick a file, choose a format and edit geometry, and
 * writes the slot back. The fields path, format and geometry are shared by initContent, the picker
 * callback and the choice listener. Confirm stores the disk in map under "port"+option and the
 * geometry string in options under "options"+option, then refreshes resultDialog. Geometry can be
 * edited only for the flat format; choosing any other format clears it.
 */
package app.device;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.ChoiceDialog;
import app.dialog.FilePickerDialog;
import app.dialog.InputDialogBuilder;
import app.dialog.KeyValueDialog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/** hard disk configuration dialog
 */
public class HdConfig {
    public Lbochs app;
    /**
     * Starts empty so the picker and initContent have a value when the slot holds no disk.
     */
    public String path = "";
    /**
     * Stays null when the slot has no "disk:" value; no format radio button is then checked.
     */
    public String format;
    /**
     * Nothing here reads options, so geometry starts empty each time the dialog opens.
     */
    public Map<String, String> geometry = new HashMap<>();

    // map - option value mapping
    // optionValue - option value
    // resultDialog - called to update settings value in option view
    public HdConfig(Lbochs app, final Map<String, String> map, final Map<String, String> options
                    , String optionValue, final KeyValueDialog resultDialog) {
        this.app = app;

        final String key = "port" + optionValue;
        final String optKey = "options" + optionValue;

        String v = map.get(key);
        // Example: "disk:vbox:img/a.vdi" gives format "vbox" and path "img/a.vdi". Only the first
        // colon splits, so later colons stay in the path. A value with no colon, such as
        // "disk:a.img", is taken as flat.
        if (v != null && v.startsWith("disk:")) {
            String k = v.replace("disk:", "");
            int idx = k.indexOf(":");

            if (idx != -1) {
                format = k.substring(0, idx);
                // Skips the colon; if the colon is the last character, as in "disk:flat:", the
                // path is empty.
                ++idx;
                if (idx < k.length())
                    k = k.substring(idx);
                else
                    k = "";

                path = k;
            } else {
                format = "flat";
                path = k;
            }
        }

        final String deviceName = "USB Disk";
        final ChoiceDialog dialog = new ChoiceDialog(app,
                R.layout.hd, deviceName,
                this.app.getResources().getDrawable(R.drawable.disk),
                new int[] { R.id.dialogOk, R.id.hdDialogSearch, R.id.hdDialogClearPath, R.id.hdFlat,
                R.id.hdGrowing, R.id.hdVmdk, R.id.hdVdi, R.id.hdVpc, R.id.hdGeometry }) {
            @Override
            public void initContent() {
                findViewById(R.id.hdStatus).setVisibility(View.INVISIBLE);

                ((EditText)findViewById(R.id.hdPath)).setText(app.toRelativePath(path));

                // An unknown format maps to -1, and RadioGroup.check(-1) clears the selection.
                if (format != null) {
                    RadioGroup g = (RadioGroup)findViewById(R.id.hdType);
                    g.check(formatToRadioId(format));
                }

                View geometry = findViewById(R.id.hdGeometry);
                // The geometry button is enabled only for flat; a null format disables it.
                boolean en = "flat".equals(format);

                geometry.setEnabled(en);
            }
        };

        dialog.showChoices(new ChoiceDialog.ChoiceListener() {
            @Override
            public boolean onChoice(int id) {
                switch (id) {
                    case R.id.hdDialogSearch:
                        FilePickerDialog picker = new FilePickerDialog(HdConfig.this.app,
                                new File(HdConfig.this.app.resolvePath(path)),
                                null);

                        picker.fileIcon = HdConfig.this.app.getResources().getDrawable(R.drawable.disk);
                        picker.setExtensions(new String[]{".hd", ".img", ".grw", ".vmdk", ".vdi", ".vhd"});
                        picker.callback = new FilePickerDialog.FileSelectionCallback() {
                            @Override
                            public void onFileSelected(File file) {
                                // Updates this.path, where the next picker starts.
                                path = file.getAbsolutePath();

                                ((EditText) dialog.findViewById(R.id.hdPath)).setText(HdConfig.this.app.toRelativePath(path));

                                // The file name is lower-cased so extensions match in any case.
                                // ".hd" and ".grw" leave the chosen format as it is.
                                String n = file.getName().toLowerCase();

                                if (n.endsWith(".vmdk")) {
                                    RadioGroup g = (RadioGroup)dialog.findViewById(R.id.hdType);
                                    g.check(formatToRadioId("vmware4"));

                                } else if (n.endsWith(".vdi")) {
                                    RadioGroup g = (RadioGroup)dialog.findViewById(R.id.hdType);
                                    g.check(formatToRadioId("vbox"));

                                } else if (n.endsWith(".img")) {
                                    RadioGroup g = (RadioGroup)dialog.findViewById(R.id.hdType);
                                    g.check(formatToRadioId("flat"));

                                } else if (n.endsWith(".vhd")) {
                                    RadioGroup g = (RadioGroup)dialog.findViewById(R.id.hdType);
                                    g.check(formatToRadioId("vpc"));
                                }
                            }
                        };
                        picker.showDialog();
                        break;

                    case R.id.dialogOk:
                        // The path in the field, typed or picked, must exist and is what is stored.
                        String path = ((EditText)dialog.findViewById(R.id.hdPath)).getText().toString();
                        int sel = ((RadioGroup)dialog.findViewById(R.id.hdStatus)).getCheckedRadioButtonId();

                        if (path.length() > 0) {
                            path = HdConfig.this.app.resolvePath(path);
                            File f = new File(path);

                            if (!f.exists()) {
                                HdConfig.this.app.messenger.showError("File does not exist:\n" + path);
                                return false;
                            }
                        }

                        // An empty field fails here, so only a non-empty path to an existing file
                        // is stored.
                        if (path.length() == 0) {
                            HdConfig.this.app.messenger.showError("File name is null");
                            return false;
                        }

                        // The format comes from the hdType group; with none checked, nothing is
                        // written.
                        sel = ((RadioGroup)dialog.findViewById(R.id.hdType)).getCheckedRadioButtonId();
                        if (sel == -1) {
                            HdConfig.this.app.messenger.showError("Disk format not specified");
                            return false;
                        }

                        StringBuilder s = new StringBuilder("disk:");
                        String type = null;

                        // The inverse of formatToRadioId. Each id that can pass the -1 check is
                        // one of these five buttons.
                        if (sel == R.id.hdFlat) {
                            type = "flat";
                        } else
                        if (sel == R.id.hdGrowing) {
                            type = "growing";
                        } else
                        if (sel == R.id.hdVmdk) {
                            type = "vmware4";
                        } else
                        if (sel == R.id.hdVdi) {
                            type = "vbox";
                        } else
                        if (sel == R.id.hdVpc) {
                            type = "vpc";
                        }

                        // Example: flat with a path that resolves to "disks/c.img" builds
                        // "disk:flat:disks/c.img".
                        s.append(type).append(":");
                        s.append(HdConfig.this.app.toRelativePath(path));

                        // Geometry is optional, but if present all three keys are required.
                        // Otherwise nothing is written, neither the disk entry nor its options.
                        if (geometry != null && geometry.size() > 0) {
                            // Builds, for example, "cylinders=520,heads=16,spt=63". With empty
                            // geometry, the existing options entry is left unchanged.
                            String ops = "";
                            boolean err = false;
                            String v;

                            v = geometry.get("cylinders");
                            if (v != null) {
                                ops = "cylinders=" + v;

                                v = geometry.get("heads");
                                if (v != null) {
                                    ops += ",heads=" + v;

                                    v = geometry.get("spt");
                                    if (v != null) {
                                        ops += ",spt=" + v;
                                    } else
                                        err = true;
                                } else
                                    err = true;
                            } else
                                err = true;

                            if (err) {
                                HdConfig.this.app.messenger.showError("Wrong disk geometry");
                                return false;
                            }

                            // Written before the map entry. On an error return neither entry has
                            // been written.
                            options.put(optKey, ops);
                        }

                        map.put(key, s.toString());
                        resultDialog.refresh();
                        return true;

                    case R.id.hdGeometry: // geometry
                        // Rows in cylinders, heads, spt order; a value is null when geometry lacks
                        // that key.
                        LinkedHashMap<String, String> g = new LinkedHashMap<>();
                        g.put("cylinders", geometry.get("cylinders"));
                        g.put("heads", geometry.get("heads"));
                        g.put("spt", geometry.get("spt"));

                        KeyValueDialog d = new KeyValueDialog(HdConfig.this.app) {
                            @Override
                            public void onConfirm() {
                                // Unlike GeometryDialog there is no changed flag, so every confirm
                                // rebuilds geometry from the non-empty row values.
                                geometry.clear();

                                String v = g.get("cylinders");
                                if (v != null && v.length() > 0)
                                    geometry.put("cylinders", v);

                                v = g.get("heads");
                                if (v != null && v.length() > 0)
                                    geometry.put("heads", v);

                                v = g.get("spt");
                                if (v != null && v.length() > 0)
                                    geometry.put("spt", v);
                            }

                            @Override
                            public void onItemSelected(String key, String value) {
                                InputDialogBuilder dialog = new InputDialogBuilder(HdConfig.this.app, value) {
                                    @Override
                                    public void onValueEntered(String value) {
                                        // Every entered value goes to putEntry, even one that is
                                        // unchanged.
                                        putEntry(key, value);
                                    }
                                };
                                dialog.setInputType(false, false);
                                dialog.setTitle("Hard Disk Geometry");
                                dialog.setMessage(key);
                                dialog.setIcon(R.drawable.disk);
                                dialog.show();
                            }
                        };
                        d.buildList(g);
                        d.setTitle("Hard Disk Geometry");
                        d.setIcon(R.drawable.disk);
                        d.show();
                        break;

                    case R.id.hdGrowing:
                    case R.id.hdVmdk:
                    case R.id.hdVdi:
                    case R.id.hdVpc:
                        // Other formats drop any geometry, so confirm writes no geometry options,
                        // and the button is disabled to match.
                        geometry.clear();
                        dialog.findViewById(R.id.hdGeometry).setEnabled(false);
                        break;

                    case R.id.hdFlat:
                        // Re-enables editing; geometry cleared by an earlier format choice stays
                        // empty.
                        dialog.findViewById(R.id.hdGeometry).setEnabled(true);
                        break;

                    case R.id.hdDialogClearPath: // clear chosen path
                        ((EditText)dialog.findViewById(R.id.hdPath)).setText("");
                        break;

                    default:
                        return false;
                }

                // Only a successful confirm returns true; every other choice ends here or in the
                // default case.
                return false;
            }
        });
    }

    /**
     * Maps a format name to its radio id, or to -1 for an unknown name. format must be non-null,
     * which initContent checks before calling.
     */
    public int formatToRadioId(final String format) {
        if (format.equals("flat"))
            return R.id.hdFlat;
        else
            if (format.equals("growing"))
                return R.id.hdGrowing;
            else
                if (format.equals("vmware4"))
                    return R.id.hdVmdk;
                else
                    if (format.equals("vbox"))
                        return R.id.hdVdi;
                    else
                        if (format.equals("vpc"))
                            return R.id.hdVpc;

        return -1;
    }
}
