package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog-based file picker
 *
 */
public class FilePickerDialog
{
    /**
     * Receives the chosen file
     */
    public interface FileSelectionCallback { void onFileSelected(File file); }

    /**
     * Shared by all pickers; a null icon leaves directories without an icon.
     */
    public static Drawable dirIcon;

	/**
	 * The activity that requests a filepicker dialog
	 */
	public final Activity activity;

    /**
     * Callback to be invoked with the chosen file
     */
    public FileSelectionCallback callback;

	/**
	 * Current directory in which this picker is displaying items
	 */
	public File currentDir;

	/**
	 * Directory the picker starts in
	 */
	public File rootDir;
    public String[] extensions;
	public File[] roots;
    public File[] externalDirs;
	public int rootIndex;
    public String[] rootNames;
	public String[] rootLabels;
	public boolean selectDirectoriesOnly;
	public boolean allowSelection;
	public boolean createMode;
    public String defaultName;

	public Drawable dialogIcon;
	public Drawable fileIcon;

	/**
	 * Title shown in the dialog
	 * This could be the selected directory
	 */
	public String title;

    /**
     * Initial title of this file picker dialog
     */
    public String initialTitle;

    /**
     * This flag is used to prevent moving the start directory when the picker is reshown after changing directories
     */
	public boolean firstLoad = true;

	/**
	 * List of files shown in the dialog and the adapter for this list items
	 */
    public FileEntry[] entries;
	public ListAdapter adapter;

	/**
	 * The dialog currently shown; it is replaced each time the picker is reshown
	 */
	public Dialog dialog;

    /**
     * A filepicker is created with the corresponding activity and specified starting directory.
     * If no usable starting directory is given, it defaults to the activity's first external files directory
     *
     * @param activity to run the filepicker dialog on
     * @param root directory the dialog starts in
     * @param title to show in the dialog
     */
    public FilePickerDialog(final Activity activity, File root, String title)
    {
        this.activity = activity;
        this.initialTitle = title;

        externalDirs = activity.getExternalFilesDirs(null);

        // Every root gets the same switch label.
        rootLabels = new String[externalDirs.length];
        for (int idx = 0; idx < externalDirs.length; ++idx)
            rootLabels[idx] = "Switch /";

        // A file as starting point is replaced by its parent directory.
        if (root == null || root.isDirectory()) rootDir = root;
        else rootDir = root.getParentFile();

        // A missing or nonexistent start falls back to the first external files directory.
        if (rootDir == null || !rootDir.exists()) rootDir = externalDirs[0];

        this.rootNames = rootLabels;
        this.roots = externalDirs;
    }

    /**
     * Gets the relative path of target file with respect to the starting directory of the dialog
     * @param child which relative path will be derived
     * @return the relative path of the child
     */
    public String relativePath(File child)
    {
        String root = rootDir.getAbsolutePath();
        if(!root.endsWith("/"))
            root += "/";
        // Strips the leading root prefix with a trailing slash; for root /a and child /a/b/c.img
        // the result is b/c.img.
        String path = child.getAbsolutePath();
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }

    /**
     * Sorts the parent entry first, then directories, then files, each group by name.
     */
    public class FileEntry implements Comparable<Object>
    {
        public String name;
        public boolean isDirectory;

        public FileEntry(String name, boolean isDirectory)
        {
            this.name = name;
            this.isDirectory = isDirectory;
        }

        @Override
        public int compareTo(Object another)
        {
            if(!(another instanceof FileEntry))
                return 0;
            FileEntry f = (FileEntry)another;
            // The parent entry sorts before any other entry, from either side.
            if(f.name.equals("..") && f.isDirectory)
                return name.equals("..") && isDirectory ? 0 : 1;
            if(name.equals("..") && isDirectory)
                return -1;
            if(isDirectory)
            {
                if(!f.isDirectory)
                    return -1;
            }
            else
            {
                if(f.isDirectory)
                    return 1;
            }
            return name.compareTo(f.name);
        }
    }

    /**
     * Sets the list of extensions to be used when showing the filepicker dialog
     */
    public void setExtensions(String[] extensions)
    {
        this.extensions = extensions;
        // Stored extensions are lowercased in the caller's array itself, since loading compares
        // against lowercased names.
        for(int idx = 0; idx < extensions.length; ++idx)
            extensions[idx] = extensions[idx].toLowerCase();
    }


    /**
     * For the current directory, queries for files inside of it and includes it to the list
     *
     * @param directory to load files from
     */
    public final void loadDirectory(File directory)
    {
        currentDir = directory;
        List<FileEntry> contents = new ArrayList<>();

        // A directory that does not exist gets an empty list, without even the parent entry.
        if (directory.exists())
        {
            contents.add(new FileEntry("..", true));
            String[] lst = directory.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name)
                    {
                        File f = new File(dir, name);
                        // Unreadable entries are never listed.
                        if(!f.canRead()) return false;
                        if(selectDirectoriesOnly)
                            return f.isDirectory();

                        boolean validExtension = false;

                        if(extensions != null)
                        {
                            for(String ext : extensions)
                            {
                                if(name.toLowerCase().endsWith(ext))
                                {
                                    validExtension = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            validExtension = true;
                        }

                        // Directories always stay listed so the user can navigate even with an
                        // extension filter.
                        return validExtension || f.isDirectory();
                    }
                });

            // list returns null on an I/O error; the list then holds only the parent entry.
            if(lst != null)
            {
                for (String file : lst)
                {
                    File f = new File(currentDir, file);
                    FileEntry e = new FileEntry(file, f.isDirectory());
                    contents.add(e);
                }
            }

            // A null comparator uses FileEntry's natural ordering.
            Collections.sort(contents, null);
        }

        entries = contents.toArray(new FileEntry[0]);
    }

    /**
     * Shows the dialog
     */
	public void showDialog()
    {
        // Only the first showing loads the start directory and uses the initial title; later
        // showings keep the current directory.
        if (firstLoad)
        {
            firstLoad = false;
            loadDirectory(rootDir);
            title = initialTitle;
        }
        else
            title = null;

        if(title == null)
            title = currentDir.getAbsolutePath().replace(roots[rootIndex].getAbsolutePath(), "").replace("/./", "");

        adapter = new FileListAdapter(this, activity, android.R.layout.select_dialog_item, entries);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(adapter, new FileListClickListener(this));
        builder.setTitle(title);

        if(dialogIcon != null)
            builder.setIcon(dialogIcon);

        if(selectDirectoriesOnly && !createMode)
            builder.setPositiveButton("Choose Current", new ChooseCurrentListener(this));
        if (!createMode)
        {
            if(allowSelection)
            {
                builder.setNeutralButton(
                    selectDirectoriesOnly ? "Select Files" : "Select Directories",
                    new ToggleSelectionListener(this));
            }
        }
        else
            builder.setPositiveButton("Create New", new CreateNewListener(this));
        // The negative button names the next root that SwitchRootListener will switch to.
        builder.setNegativeButton(rootNames[(rootIndex + 1) % rootNames.length], new SwitchRootListener(this));

        // The new dialog is shown before the old one is dismissed, so the picker never disappears
        // in between.
        Dialog oldDialog = dialog;
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        if(oldDialog != null)
            oldDialog.dismiss();
    }



    /**
     * Defines a dialog that asks for a confirmation when user picks an existing file
     * Subclasses define what happens when the dialog is cancelled
     */
    public abstract class ConfirmOverwriteDialog extends AlertDialog.Builder
    {
        public ConfirmOverwriteDialog(Context context)
        {
            super(context);
        
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int which)
                {
                    boolean positive = which == DialogInterface.BUTTON_POSITIVE;
                    // Assumes every instance is an OverwriteConfirmDialog; other subclasses throw
                    // here.
                    OverwriteConfirmDialog confirm = (OverwriteConfirmDialog) ConfirmOverwriteDialog.this;
                    if(positive)
                        confirm.owner.listener.picker.callback.onFileSelected(confirm.file);
                    else
                        confirm.owner.listener.picker.showDialog();
                }
            };

            setPositiveButton("Yes", listener);
            setNegativeButton("No", listener);
            setMessage("File already exists. Confirm?");
        }

        @Override
        public AlertDialog create()
        {
            AlertDialog dialog = super.create();
            dialog.setCanceledOnTouchOutside(true);
            // Cancelling by back or an outside touch counts as declining.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        onDeclined();
                    }
                });
            return dialog;
        }

        /**
         * Action to do when confirmation is cancelled
         */
        public abstract void onDeclined();
    }

    /**
     * Prompts for a valid filename and returns the file to the callback
     * Picking an existing file needs a confirmation first
     */
    public abstract class NameEntryDialog extends AlertDialog.Builder
    {
        public EditText nameInput;

        public NameEntryDialog(Context context, String defaultName)
        {
            super(context);
            nameInput = new EditText(context);
            if(defaultName != null)
            {
                nameInput.setText(defaultName);
                nameInput.setSelection(nameInput.length());
            }
            nameInput.setMaxLines(1);
            setView(nameInput);

            setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String fileName = nameInput.getText().toString();
                        if(fileName == null)
                            fileName = "";
                        CreateEntryDialog entryDialog = (CreateEntryDialog) NameEntryDialog.this;

                        // An empty name closes the dialog without creating anything.
                        if(fileName.length() == 0)
                            return;
                        try
                        {
                            if(extensions != null)
                            {
                                String matched = null;
                                String ext = null;
                                int dot = fileName.lastIndexOf('.');

                                if (dot != -1)
                                    ext = fileName.substring(dot);

                                if (ext != null)
                                {
                                    for (String e : extensions)
                                    {
                                        // Match is case-sensitive against the lowercased
                                        // extensions, so an upper-case extension counts as
                                        // unknown.
                                        if (e.equals(ext))
                                        {
                                            matched = ext;
                                            break;
                                        }
                                    }
                                }

                                // A missing or unknown extension is replaced by the first allowed one
                                if (matched == null)
                                {
                                    String defaultExt = extensions[0];
                                    // A name like disk.txt with allowed .img becomes disk.img; a
                                    // name like disk becomes disk.img.
                                    if (ext != null) fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                                    fileName += defaultExt;
                                }
                            }

                            File newFile = new File(currentDir, fileName);
                            if(!newFile.exists())
                            {
                                // Creates a directory in directory-selection mode, otherwise an
                                // empty file.
                                if(selectDirectoriesOnly) {
                                    if(!newFile.mkdir())
                                        throw new IOException("Cannot create directory " + newFile);
                                } else
                                    newFile.createNewFile();

                                callback.onFileSelected(newFile);
                                return;
                            }

                            // An existing name needs confirmation before it is passed on.
                            ConfirmOverwriteDialog confirm = new OverwriteConfirmDialog(entryDialog, activity, newFile);
                            confirm.show();
                        }
                        catch(IOException e) {
                            AlertHelper.instance.showError(e.getMessage());
                        }
                    }
                });
            setMessage("Enter name");
        }

        @Override
        public AlertDialog create()
        {
            AlertDialog dialog = super.create();
            dialog.setCanceledOnTouchOutside(true);
            // Cancelling the name entry returns to the picker.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        ((CreateEntryDialog) NameEntryDialog.this).listener.picker.showDialog();
                    }
                });
            return dialog;
        }
    }
}
