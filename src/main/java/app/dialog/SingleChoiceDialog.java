/*
 * Single-choice dialog that shows labels but reports the underlying value: items holds the values
 * passed to onSelected, displayItems the labels shown, defaulting to items. A pick reports the
 * value at the clicked position and closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class SingleChoiceDialog extends AlertDialog.Builder {
    public CharSequence[] items;
    public CharSequence[] displayItems;

    public SingleChoiceDialog(Context context) {
        super(context);
    }

    public abstract void onSelected(String value);

    public AlertDialog.Builder setSingleChoice(CharSequence[] items, CharSequence selection) {
        return setSingleChoiceWithLabels(items, null, selection);
    }

    public  AlertDialog.Builder setSingleChoiceWithLabels(final CharSequence[] itm, CharSequence[] dis,
        final CharSequence selection
    ) {
        this.displayItems = this.items = itm;
        if (dis != null) {
            this.displayItems = dis;
        }
        // Stays -1, leaving nothing checked, when selection is null or not among items; it is
        // matched against values, not labels.
        int selectionIndex = -1;
        for (int i = 0; selection != null && i < items.length; i++) {
            if (items[i].equals(selection)) {
                selectionIndex = i;
                break;
            }
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // which indexes both arrays, so label i must correspond to value i.
                onSelected(SingleChoiceDialog.this.items[which].toString());
                dialog.dismiss();
            }
        };
        return this.setSingleChoiceItems(displayItems, selectionIndex, listener);
    }
}
