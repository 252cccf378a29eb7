/*
 * Edits the shared host-directory disk. readVvfatDisk supplies its path, enabled flag and
 * geometry, which are shown in a ChoiceDialog whose choices go to DiskConfigListener. Size and
 * geometry are two views of one disk kept in step: computeSize turns geometry into a
 * whole-megabyte size string, and validateSize turns a typed size back into a geometry of 16 heads
 * and 63 sectors. sizeWatcher sets sizeChanged on each edit of the size field, so the listener
 * knows to call validateSize before it uses geometry.
 */
package app.device;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;

import app.dialog.ChoiceDialog;
import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

/** shared disk configuration dialog
 */
public class DiskConfig {
    public Lbochs app;
    public String path;
    /**
     * Keys "cylinders", "heads" and "spt", values as decimal strings. It is filled by
     * readVvfatDisk, validateSize or the geometry dialog.
     */
    public Map<String,String> geometry = new HashMap<>();
    /**
     * Text such as "256M" or "1.5G"; it stays null if the geometry read at construction lacks a
     * key.
     */
    public String size;
    public boolean sizeChanged = false;

    public DiskConfig(Lbochs app) {
        this.app = app;

        StringBuffer p = new StringBuffer();
        // Fills p and geometry; the returned flag decides which of the two radio buttons starts
        // checked.
        boolean enabled = app.config.readVvfatDisk(p, geometry);

        if (p.length() > 0)
            path = p.toString();
        else
            path = "";

        // Run before the dialog is built so that initContent has a size to show.
        computeSize();

        final String deviceName = "SHARED DISK (Host Dir.)";
        ChoiceDialog dialog = new ChoiceDialog(app,
                R.layout.shared_disk, deviceName,
                app.getResources().getDrawable(R.drawable.shared_disk),
                new int[] { R.id.dialogOk, R.id.dirDialogSearch, R.id.dirDialogClearPath, R.id.hdGeometry }) {
            @Override
            public void initContent() {
                // The watcher is added after the size text is set, so filling in the initial value
                // does not mark the size as changed.
                findViewById(R.id.dirStatus).setVisibility(View.VISIBLE);
                findViewById(R.id.hdGeometry).setVisibility(View.VISIBLE);
                ((EditText)findViewById(R.id.dirPath)).setText(app.toRelativePath(path));
                ((RadioButton)findViewById(enabled ? R.id.dirEnabled : R.id.dirDisabled)).setChecked(true);
                ((EditText)findViewById(R.id.dirSize)).setText(size);
                ((EditText)findViewById(R.id.dirSize)).addTextChangedListener(sizeWatcher);
            }
        };
        dialog.showChoices(new DiskConfigListener(this, dialog));
    }

    /**
     * Leaves size untouched when any of the three keys is missing. Example: 520 cylinders, 16
     * heads and 63 spt give 268369920 bytes, which truncate to "255M"; a non-decimal entry makes
     * parseInt throw.
     */
    public void computeSize() {
        String c = geometry.get("cylinders");
        String h = geometry.get("heads");
        String s = geometry.get("spt");

        if (c == null || h == null || s == null)
            return;

        // size in MB
        long n = Integer.parseInt(c);
        long m = Integer.parseInt(h);
        long k = Integer.parseInt(s);
        n = n * m * k * 512;
        n = n / (1024*1024);

        size = Long.toString(n);

        size = size + "M";
    }

    /**
     * Accepts digits, an optional fraction, then M or G. On success it replaces all three geometry
     * keys; on failure it shows an error and leaves geometry as it was.
     */
    public boolean validateSize() {
        if (!size.matches("\\d+(\\.\\d+)?[MG]")) {
            app.messenger.showError("Size must be a number + M or G");
            return false;
        }

        String s;
        long n;

        // Strips the one-letter unit.
        s = size.substring(0, size.length()-1);

        // the size may have a fractional part, e.g. 1.5G
        double v = Double.parseDouble(s);

        if (size.endsWith("G"))
            v = v * 1024;

        // Truncates to whole megabytes, so "128.9M" counts as 128.
        n = (long) v;

        //128M - 128G
        if (n < 128) {
            app.messenger.showError("Size must be >=128M and <=128G");
            return false;
        } else
        if (n > 128*1024) {
            app.messenger.showError("Size must be >=128M and <=128G");
            return false;
        }

        // 16 heads, 63 sectors of 512 bytes per cylinder
        String c = Long.toString(1024*1024*n/(16*63*512));
        String h = "16";
        String s1 = "63";

        geometry.put("cylinders", c);
        geometry.put("heads", h);
        geometry.put("spt", s1);

        return true;
    }

    /**
     * Only afterTextChanged does work; it keeps the raw text, and validateSize checks it later.
     */
    public TextWatcher sizeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            size = s.toString();
            sizeChanged = true;
        }
    };
}
