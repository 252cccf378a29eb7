package app.dialog;

import android.content.DialogInterface;

import java.util.HashMap;

import lb.myapp.lbochs.Lbochs;

public class SyncSettingsListener implements DialogInterface.OnClickListener
{
    public final SeekBarDialog owner;

    public SyncSettingsListener(SeekBarDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        HashMap<String, Integer> selected = new HashMap<String, Integer>();
        for(SeekBarDialog.SliderItem item : owner.items)
            selected.put(item.label, owner.valueAt(item.values, item.index));

        Lbochs.GuestHostDialog settingsDialog = (Lbochs.GuestHostDialog) owner;
        // Unboxing throws NullPointerException if no slider is labelled guest.
        int guest = selected.get("guest");
        Integer host = selected.get("host");

        // The host value never exceeds the guest value
        if(host == null || host > guest)
            host = guest;

        if(host != guest)
        {
            // A differing host is raised to at least 64, or to guest when guest is 64 or less,
            // then capped at maxRamMb.
            if (host < 64)
                host = guest <= 64 ? guest : 64;
            int maxValue = settingsDialog.lbochs.maxRamMb;
            if(host > maxValue)
                host = maxValue;
        }

        settingsDialog.lbochs.config.setMemory(guest, host);
        // Marks the config as changed, so the menu asks for a restart.
        settingsDialog.lbochs.configChanged = true;
    }
}
