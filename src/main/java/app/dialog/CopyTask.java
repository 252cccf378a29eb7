package app.dialog;

import java.io.File;
import java.io.IOException;

/**
 * Both kinds run the same recursive copy; the kind value alters nothing in what is done. A failure
 * is thrown on, for the progress task to show.
 */
public final class CopyTask implements Runnable {
   public final int kind;
   public final File source;
   public final File target;
   public final boolean overwrite;

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            try {
               FileUtils.copyRecursive(source, target, overwrite);
            } catch (IOException e) {
               throw new RuntimeException(e.getMessage());
            }

            return;
         }
         default: {
            try {
               FileUtils.copyRecursive(source, target, overwrite);
            } catch (IOException e) {
               throw new RuntimeException(e.getMessage());
            }

            return;
         }
      }
   }

   public CopyTask(File source, File target, boolean overwrite, int kind) {
      this.kind = kind;
      this.source = source;
      this.target = target;
      this.overwrite = overwrite;
   }
}
