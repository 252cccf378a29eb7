package app.device;

import android.content.Context;

import app.dialog.InputDialogBuilder;

public class GeometryEditDialog extends InputDialogBuilder {
    public final GeometryDialog parent;
    public final String key;

    public GeometryEditDialog(GeometryDialog parent, Context ctx, String value, String key) {
        super(ctx, value);

        this.parent = parent;
        this.key = key;
    }

    @Override
    public void onValueEntered(String value) {
        // An unchanged value does not mark the dialog changed. The map entry must be non-null
        // here.
        if (((String)parent.map.get(key)).equals(value))
            return;

        parent.putEntry(key, value);
        parent.changed = true;
    }
}
