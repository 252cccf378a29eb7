/*
 * Wraps one document of a tree picked through the Storage Access Framework. The constructor asks
 * the content resolver for the display name and MIME type. listFiles builds the child-listing URI
 * from the tree URI and this document's ID, and wraps each child the same way, so callers can walk
 * a whole tree recursively. openInputStream reads the document's bytes.
 */
package app.dialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Documents reached through the Storage Access Framework.
 */
public final class Documents {

	/**
	 * A document of a picked tree: its name, type, children and content.
	 */
	public static final class TreeDocument {
		public final Context context;
		public final Uri uri;
		public String name;
		public String mimeType;

		public TreeDocument(TreeDocument parent, Context context, Uri uri) {
			this.context = context;
			this.uri = uri;
			// Only two columns are requested, and they are read back by index 0 and 1 in this
			// order. A null or empty cursor leaves name and mimeType null.
			Cursor c = context.getContentResolver().query(uri, new String[] {
					DocumentsContract.Document.COLUMN_DISPLAY_NAME,
					DocumentsContract.Document.COLUMN_MIME_TYPE }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					name = c.getString(0);
					mimeType = c.getString(1);
				}
				c.close();
			}
		}

		public boolean isDirectory() {
			// A null mimeType, from a failed query, counts as not a directory.
			return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
		}

		public List<TreeDocument> listFiles() {
			List<TreeDocument> children = new ArrayList<>();
			Cursor c = context.getContentResolver().query(DocumentsContract.buildChildDocumentsUriUsingTree(uri,
					DocumentsContract.getDocumentId(uri)), new String[] {
					DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
			if (c != null) {
				while (c.moveToNext())
					children.add(new TreeDocument(this, context,
							DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0))));
				c.close();
			}
			return children;
		}

		public InputStream openInputStream() throws FileNotFoundException {
			return context.getContentResolver().openInputStream(uri);
		}
	}
}
