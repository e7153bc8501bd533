package com.dalrator.sdk.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes streams to files on the external storage.
 */
public class FileUtil {

	private String SDPATH;

	/** The external storage root, ending with "/". */
	public String getSDPATH() {
		return SDPATH;
	}

	public FileUtil() {
		// Resolved once here; a FileUtil made before the storage changes keeps the old path.
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * Copies input into the file fileName inside the folder path, creating the folder when it is
	 * missing and replacing an existing file. The input is read to its end but not closed.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input)
			throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		// An existing file is truncated; a read that fails midway leaves the partial file behind.
		OutputStream output = new FileOutputStream(file);
		try {
			// Copies in 4 KiB chunks, so memory use does not grow with the stream size.
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} finally {
			output.close();
		}
		return file;
	}
}
