/*
 * Multi-choice dialog built from a map of item names to their initial checked state. Each toggle
 * is reported through onItemChecked and tracked in changes, and OK hands changes, the items whose
 * state now differs from the start, to onConfirmed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public abstract class MultiChoiceDialog extends AlertDialog.Builder {
    public abstract void onItemChecked(String item, boolean checked);

    public abstract void onConfirmed(final Map<String, Boolean> choices);

    public AlertDialog dialog;

    public CharSequence[] items;

    /**
     * Holds only net changes; an item toggled an even number of times is absent.
     */
    public Map<String, Boolean> changes = new HashMap<String, Boolean>();

    public MultiChoiceDialog(Context context) {
        super(context);
    }

    public  AlertDialog.Builder setChoices(final Map<String, Boolean> choiceItems) {
        // Row order follows the map's key iteration order, and items_checked is filled in that
        // same order.
        items = choiceItems.keySet().toArray(new CharSequence[]{});
        boolean[] items_checked = new boolean[choiceItems.size()];
        int i = 0;
        for (CharSequence item : items) {
            items_checked[i++] = choiceItems.get(item);
        }
        this.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                onConfirmed(changes);
                dialog.dismiss();
            }
        });
        return this.setMultiChoiceItems(items, items_checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which, boolean isChecked) {
                String item = items[which].toString();
                onItemChecked(item, isChecked);
                // toggling an item back to its original state drops the recorded change
                if (changes.remove(item) == null) {
                    changes.put(item, isChecked);
                }
            }
        });
    }

    @Override
    public AlertDialog show() {
        // Kept so subclasses can reach the shown dialog.
        this.dialog = super.show();
        return dialog;
    }
}
