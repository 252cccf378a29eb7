/*
 * Shows a map as rows of "key = value", with an Ok button and optional New and Clear buttons;
 * subclasses decide what Ok and a row tap do. buildList must run before show. refresh and putEntry
 * both dismiss the dialog already shown, so they need show to have run first; they then rebuild
 * the rows from the map and show the dialog again.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class KeyValueDialog extends AlertDialog.Builder
{
    /**
     * Holds the dialog returned by the last show, which refresh and putEntry dismiss.
     */
    public AlertDialog dialog;

    public Map<String, String> values;
    public boolean listEnabled = true;
    public boolean allowClear = false;
    public boolean allowNew = false;

    public KeyValueDialog(Context context)
    {
        super(context);
    }

    public abstract void onConfirm();

    public abstract void onItemSelected(String key, String value);

    public AlertDialog.Builder buildList(final Map<String, String> values)
    {
        this.values = values;
        List<String> keyValueList = new ArrayList<>();
        // Rows follow the map's key iteration order. The tap handler maps an index back through
        // that order, so the order must not change between building the rows and tapping one.
        for(CharSequence key : values.keySet())
        {
            String v = values.get(key);
            // A null value is shown as empty text after the equals sign.
            keyValueList.add(key + " = " + (v == null ? "" : v));
        }

        setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onConfirm();
            }
        });

        if(allowNew)
        {
            setNeutralButton("New", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
        }

        if(allowClear)
        {
            setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Clear empties the map passed to buildList itself, then rebuilds and reshows
                    // the now empty list.
                    values.clear();
                    refresh();
                }
            });
        }

        return setItems(keyValueList.toArray(new CharSequence[0]), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The tapped index is looked up in the current key order; with keys a and b, index
                // 1 gives b.
                CharSequence key = KeyValueDialog.this.values.keySet().toArray(new CharSequence[0])[which];
                String value = values.get(key.toString());
                // The list is shown again before the subclass is told which item was tapped.
                KeyValueDialog.this.show();
                onItemSelected(key.toString(), value);
            }
        });
    }

    @Override
    public AlertDialog show()
    {
        dialog = super.show();
        // With listEnabled false, the rows stay visible but cannot be tapped.
        dialog.getListView().setEnabled(listEnabled);
        return dialog;
    }

    public void refresh()
    {
        dialog.dismiss();
        buildList(values);
        show();
    }

    public void putEntry(String key, String value)
    {
        dialog.dismiss();
        // A null key only reshows the dialog unchanged; a null value removes that key instead of
        // storing it.
        if(key != null)
        {
            if (value != null)
                values.put(key, value);
            else values.remove(key);
            buildList(values);
        }
        show();
    }
}
