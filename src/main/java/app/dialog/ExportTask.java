/*
 * Writes the activity's pendingFile to a content URI. A directory is zipped through the activity's
 * addToZip with progress reporting, while a single file is copied raw in 16 KB chunks after a
 * progress message. Any failure is rethrown as a RuntimeException carrying only the original
 * message.
 */
package app.dialog;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public final class ExportTask implements Runnable {
	public final MainActivity activity;
	public final Uri uri;
	public final MainActivity.ProgressTask progress;

	public ExportTask(MainActivity activity, Uri uri, MainActivity.ProgressTask progress) {
		this.activity = activity;
		this.uri = uri;
		this.progress = progress;
	}

	@Override
	public final void run() {
		File root = activity.pendingFile;
		ZipOutputStream zip;

		try {
			OutputStream os = activity.getContentResolver().openOutputStream(uri);

			if (root.isDirectory()) {
				zip = new ZipOutputStream(os);
				activity.addToZip(root, root.getName(), zip, progress);
				zip.close();
			} else {
				progress.showMessage(String.format("Exporting %s...",
						root.getName()));
				byte[] buffer = new byte[16 * 1024];
				int numRead;
				InputStream is = new FileInputStream(root);

				if (os != null) {
					for (;;) {
						numRead = is.read(buffer);
						// read returns -1 at end of stream; a zero count is also treated as the
						// end.
						if (numRead <= 0)
							break;
						os.write(buffer, 0, numRead);
					}
					is.close();
				}
			}

			os.flush();
			os.close();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
