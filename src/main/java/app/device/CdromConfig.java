package app.device;

import java.util.Map;

import app.dialog.ChoiceDialog;
import app.dialog.KeyValueDialog;
import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/** cdrom configuration dialog
 */
public class CdromConfig {
    private static final String PREFIX = "cdrom:";
    
    public Lbochs app;
    public String path;

    // map - option value mapping
    // optionValue - option value
    // resultDialog - called to update settings value in option view
    public CdromConfig(Lbochs app, final Map map, String optionValue, final KeyValueDialog resultDialog) {
        this.app = app;

        // The port name is the key into map.
        final String key = "port" + optionValue;
        String v = (String)map.get(key);
        // An expected value looks like "cdrom:<path>", as CdromDialogListener writes it; the text
        // after the prefix becomes the path.
        if (v != null && v.startsWith(PREFIX)) {
            String k = v.replace(PREFIX, "");
            path = k;
        }

        final String deviceName = "CD ROM";
        final ChoiceDialog dialog = new UsbCdromDialog(this, app,
                R.layout.cdrom, deviceName,
                this.app.getResources().getDrawable(R.drawable.cdrom),
                new int[] { R.id.dialogOk, R.id.cdromDialogSearch, R.id.cdromDialogClearPath });
        dialog.showChoices(new CdromDialogListener(this, dialog, map, key, resultDialog));
    }
}
