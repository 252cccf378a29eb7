/*
 * Copies content from a Uri into local storage in one of two modes chosen by the constructor: a
 * single document written under a name, or a whole document tree copied with progress. Failures
 * leave run as RuntimeException carrying only the original message.
 */
package app.dialog;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;

public final class ImportTask implements Runnable {
   public final int kind;
   public final MainActivity host;
   public final Uri uri;
   public final File target;
   public final Object payload;

   @Override
   public final void run() {
      switch (this.kind) {
         // Kind 0 comes from the String constructor, so payload holds the destination file name.
         case 0: {
            String name = (String)payload;
            host.copyUriToFile(uri, resolveInside(target, name));
            return;
         }
         default: {
            // Kind 1 comes from the ProgressTask constructor; the tree's root document is built
            // from the tree Uri and copied recursively into target.
            MainActivity.ProgressTask progressTask = (MainActivity.ProgressTask)payload;

            try {
               host.copyDocumentTree(new Documents.TreeDocument(null, host, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))), target, progressTask);
               return;
            } catch (Exception e) {
               throw new RuntimeException(e.getMessage());
            }
         }
      }
   }

   /**
    * Rejects any name whose canonical form leaves base, e.g. "../x" resolves beside base, fails
    * the prefix test and throws.
    */
   private static File resolveInside(File base, String name) {
      try {
         File dest = new File(base, name);
         String basePath = base.getCanonicalPath();
         // The trailing separator stops a sibling like base "/a/b" matching "/a/bc/x".
         String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         if (!dest.getCanonicalPath().startsWith(prefix)) {
            throw new RuntimeException("Invalid file name: " + name);
         }
         return dest;
      } catch (IOException e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   public ImportTask(MainActivity host, Uri uri, File target, MainActivity.ProgressTask payload) {
      this.kind = 1;
      this.host = host;
      this.uri = uri;
      this.target = target;
      this.payload = payload;
   }

   public ImportTask(MainActivity host, Uri uri, File target, String payload) {
      this.kind = 0;
      this.host = host;
      this.uri = uri;
      this.target = target;
      this.payload = payload;
   }
}
