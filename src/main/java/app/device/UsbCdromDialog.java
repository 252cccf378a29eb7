/*
 * Shows the CD-ROM dialog with its status control hidden. It fills the path field from CdromConfig
 * in relative form; CdromConfig passes itself in so that initContent can read its path.
 */
package app.device;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import app.dialog.ChoiceDialog;
import lb.myapp.lbochs.R;

public class UsbCdromDialog extends ChoiceDialog {
    public final CdromConfig config;

    public UsbCdromDialog(CdromConfig config, Activity act, int layoutId, String title, Drawable defIcon, int[] ids) {
        super(act, layoutId, title, defIcon, ids);

        this.config = config;
    }

    @Override
    public void initContent() {
        findViewById(R.id.cdromStatus).setVisibility(View.INVISIBLE);
        ((EditText) findViewById(R.id.cdromPath)).setText(config.app.toRelativePath(config.path));
    }
}
