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
        // An unchanged value does not mark the dialog changed; a null map entry counts as changed.
        if (value.equals(parent.map.get(key)))
            return;

        parent.putEntry(key, value);
        parent.changed = true;
    }
}
