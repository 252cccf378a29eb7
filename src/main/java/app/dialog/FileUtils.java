package app.dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * Recursively copies a single FILE or a directory with all its contents (including its subdirectories)
     * into a specified directory.<br>
     * If move flag specified, the file or directory will be deleted after copy completes.
     * @param source File or directory which is to be copied
     * @param destination Directory file should be copied into
     * @param move If true, file or directory will be deleted after WHOLE copy operation is complete.
     */
    public static void copyRecursive(File source, File destination, boolean move) throws IOException {
        // The directory itself is recreated inside destination, so copying /a/b into /c gives
        // /c/b.
        if (source.isDirectory()) {
            destination = new File(destination, source.getName());
            // mkdirs returns false if the directory already exists, so copying into a place where
            // the name exists throws.
            if (!destination.mkdirs()) {
                throw new IOException("Cannot create directory " + destination.getPath());
            }
            // listFiles returns null when the directory cannot be read, which throws here.
            for (File file : source.listFiles()) {
                copyRecursive(file, destination, move);
            }
            if (move) {
                // Runs after all children, so the now empty directory can be deleted; a failed
                // delete is ignored.
                source.delete();
            }
        } else {
            FileInputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(source);
                File file = new File(destination, source.getName());
                // Existing target files are overwritten by the stream that follows.
                file.createNewFile();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            // Only reached when the copy succeeded, since an exception skips it.
            if (move) {
                source.delete();
            }
        }
    }

    /**
     * Recursively deletes a single FILE or all of a directory's contents
     * (including its subdirectories)
     * @param file File or directory to be deleted
     */
    public static void deleteRecursive(File file) {
        if (!file.exists())
            return;
        // Children are removed first because a non-empty directory cannot be deleted; a failed
        // delete is ignored.
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);
        file.delete();
    }
}
