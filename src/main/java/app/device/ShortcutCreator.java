/*
 * Builds a launcher shortcut that starts the emulator activity with a given CPU, config file path
 * and app name. Below API level 26 it broadcasts the legacy install-shortcut intent; from 26 on it
 * asks ShortcutManager to pin a shortcut and then disables other pinned shortcuts with the same
 * label. In both paths the icon is either the supplied bitmap or a drawable chosen by CPU, and the
 * icon's source is recorded in the launch intent as shortcutIconPath.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lb.myapp.lbochs.Lbochs;
import lb.myapp.lbochs.R;

import org.libsdl.app.SDLActivity;

/**
 * Creates app shortcuts for quick access to emulator configurations. Handles different
 * implementations based on API level.
 */
public class ShortcutCreator implements Runnable {

  public final Lbochs emulator;

  public final String cpu;

  public final String cfgPath;

  public final String appName;

  /**
   * When this is null, an icon resource is picked from cpu instead and iconPath is not used.
   */
  public final Bitmap icon;

  public final String iconPath;

  public ShortcutCreator(Lbochs emulator, String cpu, String cfgPath, String appName, Bitmap icon,
      String iconPath) {
    this.emulator = emulator;
    this.cpu = cpu;
    this.cfgPath = cfgPath;
    this.appName = appName;
    this.icon = icon;
    this.iconPath = iconPath;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void run() {
    // Create a shortcut intent
    Context context = emulator.getApplicationContext();
    // The shortcut targets the class of the running SDL activity singleton, so that singleton must
    // be set when run is called.
    Class<?> cls = SDLActivity.mSingleton.getClass();
    Intent shortcutIntent = new Intent(context, cls);
    shortcutIntent.setAction("android.intent.action.MAIN");
    shortcutIntent.putExtra("CPU", cpu);
    shortcutIntent.putExtra("cfgFilePath", cfgPath);
    shortcutIntent.putExtra("appName", appName);
    shortcutIntent.putExtra("shortcut", true);
    int buildVersion = android.os.Build.VERSION.SDK_INT;
    int iconResId = 0;
    if (buildVersion < 26) {
      // API < 26
      Intent intent = new Intent();
      String imagePath = "";
      if (icon == null) {
        iconResId = R.drawable.icon;
        // The CPU names 386, 486, 586, 686 and 686X64 each pick their own icon; any other name
        // keeps the default icon.
        if (cpu.equals("386"))
          iconResId = R.drawable.icon386;
        else if (cpu.equals("486"))
          iconResId = R.drawable.icon486;
        else if (cpu.equals("586"))
          iconResId = R.drawable.icon586;
        else if (cpu.equals("686"))
          iconResId = R.drawable.icon686;
        else if (cpu.equals("686X64"))
          iconResId = R.drawable.icon686x64;
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
            Intent.ShortcutIconResource.fromContext(emulator.getApplicationContext(), iconResId));
        // shortcutIconPath then holds the resource id as decimal text, whereas with a bitmap it
        // holds iconPath.
        imagePath = "" + iconResId;
      } else {
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        imagePath = iconPath;
      }
      shortcutIntent.putExtra("shortcutIconPath", imagePath);
      intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
      intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      emulator.getApplicationContext().sendBroadcast(intent);
    } else {
      // API >= 26
      android.graphics.drawable.Icon shortcutIcon = null;
      context = emulator.getApplicationContext();
      if (icon == null) {
        iconResId = R.drawable.icon;
        if (cpu.equals("386"))
          iconResId = R.drawable.icon386;
        else if (cpu.equals("486"))
          iconResId = R.drawable.icon486;
        else if (cpu.equals("586"))
          iconResId = R.drawable.icon586;
        else if (cpu.equals("686"))
          iconResId = R.drawable.icon686;
        else if (cpu.equals("686X64"))
          iconResId = R.drawable.icon686x64;
        shortcutIntent.putExtra("shortcutIconPath", "" + iconResId);
        shortcutIcon = android.graphics.drawable.Icon.createWithResource(context, iconResId);
      } else {
        shortcutIcon = android.graphics.drawable.Icon.createWithBitmap(icon);
        shortcutIntent.putExtra("shortcutIconPath", iconPath);
      }
      ShortcutManager scm = context.getSystemService(ShortcutManager.class);
      // When pinning is unsupported, nothing is created and no shortcut is disabled.
      if (scm.isRequestPinShortcutSupported()) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        // The id is "lBochs" followed by the current time as 14 digits down to the second, so runs
        // made in different seconds get different ids.
        String shortcut_id = "lBochs" + df.format(new Date());
        ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, shortcut_id)
            .setIntent(shortcutIntent)
            .setShortLabel(appName)
            .setIcon(shortcutIcon)
            .build();
        // The loop below skips this new id, so the shortcut just requested is never disabled.
        scm.requestPinShortcut(pinShortcutInfo, null);
        // Disable shortcuts with the same name but different id's
        List<ShortcutInfo> pinnedShortcuts = scm.getPinnedShortcuts();
        List<String> toBeDisabled = new ArrayList<>();
        for (ShortcutInfo info : pinnedShortcuts) {
          String id = info.getId();
          // Skip recently created shortcut
          if (id.equals(shortcut_id))
            continue;
          // Check label
          CharSequence label = info.getShortLabel();
          // Matching is by exact short label against appName, so every other pinned shortcut
          // carrying the same app name is collected and disabled in a single call.
          if (label.equals(appName))
            toBeDisabled.add(id);
        }
        scm.disableShortcuts(toBeDisabled);
      }
    }
  }

}
