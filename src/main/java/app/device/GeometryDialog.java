/*
 * Lists the shared disk's cylinders, heads and spt. Each row opens a GeometryEditDialog, which
 * sets changed when a value differs. On confirm, the non-empty values replace config.geometry, and
 * the size field is recomputed from them.
 */
package app.device;

import android.content.Context;
import android.widget.EditText;

import java.util.LinkedHashMap;

import app.dialog.KeyValueDialog;
import lb.myapp.lbochs.R;

public class GeometryDialog extends KeyValueDialog {
    public final DiskConfigListener listener;
    public final LinkedHashMap map;
    /**
     * Set only by GeometryEditDialog; while false, onConfirm leaves the geometry untouched.
     */
    public boolean changed = false;

    public GeometryDialog(DiskConfigListener listener, Context ctx, LinkedHashMap map) {
        super(ctx);
        this.listener = listener;
        this.map = map;
    }

    @Override
    public void onConfirm() {
        if (!changed)
            return;

        // Cleared first so that an emptied value removes its key; computeSize then returns early
        // and the old size text stays.
        listener.config.geometry.clear();

        String c = (String)map.get("cylinders");
        if (c != null && c.length() > 0)
            listener.config.geometry.put("cylinders", c);

        String h = (String)map.get("heads");
        if (h != null && h.length() > 0)
            listener.config.geometry.put("heads", h);

        String s = (String)map.get("spt");
        if (s != null && s.length() > 0)
            listener.config.geometry.put("spt", s);

        listener.config.computeSize();
        ((EditText)GeometryDialog.this.listener.dialog.findViewById(R.id.dirSize)).setText(listener.config.size);
        // Setting the text fires sizeWatcher, which sets sizeChanged; resetting it afterwards
        // records that geometry already matches the size.
        listener.config.sizeChanged = false;
    }

    @Override
    public void onItemSelected(final String key, String value) {
        GeometryEditDialog dialog = new GeometryEditDialog(this, GeometryDialog.this.listener.config.app, value, key);
        dialog.setInputType(false, false);
        dialog.setTitle("Shared Disk Geometry");
        dialog.setMessage(key);
        dialog.setIcon(R.drawable.disk);
        dialog.show();
    }
}
