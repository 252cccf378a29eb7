package app.dialog;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetExtractor {
	public String filesDir;
	public AssetManager assets;
	public Activity activity;
	public boolean replaceExisting = true;
	public boolean backupExisting = false;

	public String version;

	public boolean firstInstall;
	public boolean downgrade;
	public boolean majorUpgrade;
	public boolean minorUpgrade;

	public AssetExtractor(Activity activity, String version) throws IOException {
		this.activity = activity;
		assets = activity.getAssets();
		filesDir = activity.getFilesDir().getAbsolutePath();
		this.version = version;

		// Time to check minimum needed data
		String[] parts = version.split("\\.");

		// More than three dot-separated parts is rejected; one part is allowed and its minor
		// version counts as "0".
		if (parts.length > 3) {
			throw new IOException("Invalid version syntax: " + this.version);
		}

		String majorVersion = parts[0];
		String minorVersion = (parts.length >= 2) ? parts[1] : "0";
		String path = this.activity.getFilesDir().getAbsolutePath();
		File oldVersion = new File(path + "/app_version_" + this.version);
		File overlayDir = new File(path);

		// Setup filter
		VersionFileFilter filter = new VersionFileFilter(this);
		ArrayList<File> matches = new ArrayList();

		for (File file : overlayDir.listFiles(filter)) {
			matches.add(file);
		}

		// Sorting by path puts the lexically smallest version file first, and only that one is
		// classified before the loop breaks.
		Collections.sort(matches);

		// No version file at all means a first install and leaves every change flag false.
		if (matches.size() == 0) {
			// It's a  first install, nothing else to do
			firstInstall = true;

		} else if (!oldVersion.exists()) {
			// Get oldest version file first
			for (File ff : matches) {
				// Prefix test: with major 1 and minor 2, "app_version_1.2" and "app_version_1.25"
				// both count as a minor change.
				if (ff.getName().startsWith("app_version_" + majorVersion + "." + minorVersion)) {
					// Minor version change
					minorUpgrade = true;

				} else if (ff.getName().startsWith("app_version_" + majorVersion)) {
					// Major version change
					majorUpgrade = true;

				} else {
					// It's a downgrade
					downgrade = true;
				}

				break;
			}
		}

		// Clean-up anyway - do not let multiple version files to exist
		for (File ff : matches) {
			ff.delete();
		}

		// Create version file
		oldVersion.createNewFile();
	}

	public final void copyAsset(String path) throws IOException {
		// First we check if asset is folder or file
		boolean assetIsFile = false;
		InputStream in = null;

		// A path with no listed children that opens as a stream is a file; anything else is
		// handled as a folder.
		if (assets.list(path).length <= 0) {
			try {
				in = assets.open(path);

				// No exception so we have an asset file instead folder
				assetIsFile = true;

			} catch (IOException e) {
				// It's a folder
			}

		} else {
			// It's a folder
		}

		if (!assetIsFile) {
			// It's folder

			String newPath = filesDir + "/" + path;
			File folder = new File(newPath);

			if (!folder.exists()) {
				folder.mkdir();
			}

			String[] files = assets.list(path);

			if (files.length == 0) {
				// Nothing to do, it's empty folder
				return;

			} else {
				for (String ff : files) {
					copyAsset(path + "/" + ff);
				}
			}

		} else {
			String newPath = filesDir + "/" + path;
			String newFileName = newPath;
			boolean isZip = false;

			// For "data.zip" the existence check and update logic use "data", the name it expands
			// to, not the archive itself.
			if (newPath.endsWith(".zip")) {
				// We have zip file - be ready to decompress it imminently
				newFileName = newPath.substring(0, newPath.lastIndexOf(".zip"));
				isZip = true;
			}

			File newFile = new File(newFileName);

			if (newFile.exists()) {
				// An existing target is replaced only after a version change, even when
				// replaceExisting is set.
				if (!needsUpdate()) {
					// Nothing to do, it's already okay!
					in.close();
					return;
				}

				if (replaceExisting) {
					// Overwrite old files => delete old directory first
					deleteRecursively(newFile);

				} else {
					if (backupExisting) {
						String fileName = newFile.getName();
						int dotIndex = fileName.lastIndexOf(".");
						String baseName = dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
						String ext = dotIndex == -1 ? "" : fileName.substring(dotIndex + 1);
						File parentFile = newFile.getParentFile();
						int i = 0;
						File fileBak;

						// The counter starts at 1 and climbs until a free name is found, e.g.
						// "data.1." then "data.2." for a name with no extension.
						do {
							i++;
							fileBak = new File(parentFile, baseName + "." + i + "." + ext);
						} while (fileBak.exists());
						newFile.renameTo(fileBak);

					} else {
						// Do not overwrite anything, nothing to do
						in.close();
						return;
					}
				}
			}

			File ff = new File(newPath);

			OutputStream out = new FileOutputStream(ff);

			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[16 * 1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}

			} finally {
				out.close();
				in.close();
			}

			if (isZip) {
				// Unzip file => open input stream
				int DEFAULT_BUFFER_SIZE = 1024 * 16;
				byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

				try {
					String outputDirPath = new File(newPath).getParent();

					if (!outputDirPath.endsWith("/")) {
						outputDirPath = outputDirPath + "/";
					}

					final File outputDirectory = new File(outputDirPath);

					if (!outputDirectory.isDirectory()) {
						outputDirectory.mkdirs();
					}

					final ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(newPath), 16384));

					try {
						ZipEntry zipEntry;

						while ((zipEntry = zipInput.getNextEntry()) != null) {
							final String filePath = outputDirPath + zipEntry.getName();
							final File file = new File(filePath);

							// Entries already on disk are skipped, so unzipping never overwrites
							// files that survived the earlier delete or rename.
							if (file.exists()) {
								// Do not overwrite existing file
								continue;
							}

							if (zipEntry.isDirectory()) {
								// We have directory. Ensure the ghost directory from zip file
								if (!file.isDirectory()) {
									file.mkdirs();
								}

							} else {
								// Regular file
								// Ensure that file's parent folder exists
								final File parent = file.getParentFile();

								if (parent != null && !parent.isDirectory()) {
									parent.mkdirs();
								}

								BufferedOutputStream bos = null;

								try {
									final FileOutputStream fos = new FileOutputStream(file, false);
									bos = new BufferedOutputStream(fos, 16384);

									int len;
									while ((len = zipInput.read(buffer, 0, buffer.length)) != -1) {
										bos.write(buffer, 0, len);
									}

									zipInput.closeEntry();

								} finally {
									if (bos != null) {
										bos.flush();
										bos.close();
									}
								}
							}
						}

					} finally {
						zipInput.close();
					}

				} finally {
					// Get rid of zip file now; an unzip failure is thrown on to the caller
					ff.delete();
				}
			}
		}
	}

	public void extractAssets(String[] assetNames) throws IOException {
		// Switches the base directory to external storage for every later copyAsset call made on
		// this instance.
		filesDir = activity.getExternalFilesDir(null).getAbsolutePath();
		File folder = new File(filesDir);

		if (!folder.exists()) {
			folder.mkdirs();
		}

		for (String assetName : assetNames) {
			copyAsset(assetName);
		}
	}

	/* Utilities */

	public static void deleteRecursively(File file) {
		if (!file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			for (File ff : file.listFiles()) {
				deleteRecursively(ff);
			}
		}

		file.delete();
	}

	public boolean needsUpdate() {
		return (downgrade || majorUpgrade || minorUpgrade);
	}

	/**
	 * Only a downgrade or a major upgrade counts; a minor upgrade alone returns false.
	 */
	public boolean isMajorChange() {
		return (downgrade || majorUpgrade);
	}
}
