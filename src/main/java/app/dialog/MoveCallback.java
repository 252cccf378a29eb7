/*
 * Turns a chosen destination into a copy or move task and runs it with a progress label. On API 26
 * and newer a matching storage root selects CopyMoveTask, otherwise CopyTask does a recursive
 * copy; move is passed as CopyTask's overwrite flag.
 */
package app.dialog;

import android.os.Build;

import java.io.File;

public final class MoveCallback implements FilePickerDialog.FileSelectionCallback {
   public final MainActivity host;
   public final File source;
   public final boolean move;

   @Override
   public final void onFileSelected(File target) {
      Runnable task;
      String label;
      if (Build.VERSION.SDK_INT >= 26) {
         String[] sourceParts = source.getAbsolutePath().split("/");
         // Only the first three split segments are compared, so /storage/emulated/0/a and
         // /storage/emulated/1/b count as the same root.
         String[] targetParts = target.getAbsolutePath().split("/");
         // Same storage root when the first path segments match
         if (sourceParts.length >= 3 && targetParts.length >= 3 && sourceParts[0].equals(targetParts[0]) && sourceParts[1].equals(targetParts[1]) && sourceParts[2].equals(targetParts[2])) {
            task = new CopyMoveTask(host, move, source, target);
            label = move ? "moving" : "copying";
         } else {
            task = new CopyTask(source, target, move, 0);
            label = move ? "moving" : "copying";
         }
      } else {
         // Kind 1 differs from kind 0 in value only; CopyTask does the same copy for both.
         task = new CopyTask(source, target, move, 1);
         label = move ? "moving" : "copying";
      }

      host.runWithProgress(task, null, label);
   }

   public MoveCallback(MainActivity host, File source, boolean move) {
      this.host = host;
      this.source = source;
      this.move = move;
   }
}
