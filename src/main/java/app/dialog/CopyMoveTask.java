/*
 * Runnable that copies or moves one file or directory into a destination directory, keeping its
 * name. Moves and single-file copies go through java.nio Files with REPLACE_EXISTING, so a
 * same-named target is overwritten; directory copies are handed to FileUtils.copyRecursive without
 * deletion.
 */
package app.dialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class CopyMoveTask implements Runnable {
    public final MainActivity activity;
    public final File source, destination;
    public final boolean move;
    @Override
    public final void run() {
        try {
            // A move relocates the whole item in one Files.move call, so directories take this
            // branch too.
            if (move)
                Files.move(Paths.get(source.getAbsolutePath()),
                        Paths.get(new File(destination, source.getName()).getAbsolutePath()),
                        StandardCopyOption.REPLACE_EXISTING);
            else if (source.isDirectory())
                FileUtils.copyRecursive(source, destination, false);
            else
                Files.copy(Paths.get(source.getAbsolutePath()),
                        Paths.get(new File(destination, source.getName()).getAbsolutePath()),
                        StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
            // Only the message is kept, not the IOException as cause, so callers see a
            // RuntimeException carrying just the original text.
            throw new RuntimeException(e.getMessage());
        }
    }
    public CopyMoveTask(MainActivity parent, boolean moveFlag, File sourceFile, File destFile) {
        activity = parent;
        move = moveFlag;
        source = sourceFile;
        destination = destFile;
    }
}
