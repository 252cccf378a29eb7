package app.dialog;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The extractor handed to the constructor is not kept.
 */
public class VersionFileFilter implements FilenameFilter {
	public VersionFileFilter(AssetExtractor extractor) {
	}

	/**
	 * Tests if a specified file should be included in a file list.
	 *
	 * @param dir  the directory in which the file was found.
	 * @param name the name of the file.
	 * @return <code>true</code> if and only if the name should be included in
	 * the file list; <code>false</code> otherwise.
	 */
	@Override
	public boolean accept(File dir, String name) {
		// Every file whose name begins with the version prefix is accepted, whatever the directory
		// or suffix.
		if (name.startsWith("app_version_")) {
			return true;
		} else {
			return false;
		}
	}
}
