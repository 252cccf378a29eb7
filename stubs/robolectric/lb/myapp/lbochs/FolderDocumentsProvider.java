/*
 * Stands in, under Robolectric, for Android's storage provider behind the document picker: a content
 * provider over one folder (root) that answers the DocumentsContract Uris the app uses (a document,
 * a tree document and its children: id, display name, type; and the file's content). Document ids
 * are paths relative to the folder. Tests register it with register(folder) and answer the picker's
 * intents with documentUri/treeUri. (A DocumentsProvider refuses the query form Robolectric calls.)
 */
package lb.myapp.lbochs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

public class FolderDocumentsProvider extends ContentProvider
{
	public static final String AUTHORITY = "lb.myapp.lbochs.documents";
	public static File root;

	public static void register(File folder)
	{
		root = folder;
		Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
	}

	public static Uri documentUri(String id)
	{
		return DocumentsContract.buildDocumentUri(AUTHORITY, id);
	}

	public static Uri treeUri(String id)
	{
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id);
	}

	private static void addRow(MatrixCursor c, String id)
	{
		File f = new File(root, id);
		// Every file is typed application/octet-stream; Android's storage provider derives the
		// type from the file extension.
		c.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
				.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		String id = DocumentsContract.getDocumentId(uri);
		MatrixCursor c = new MatrixCursor(projection);
		if (uri.getPath().endsWith("/children"))
			for (String name : new File(root, id).list())
				addRow(c, id + "/" + name);
		else
			addRow(c, id);
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri)
	{
		// Android's document providers return the document's MIME type here.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		return 0;
	}
}
