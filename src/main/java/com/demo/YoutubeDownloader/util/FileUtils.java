/*
 * Stream helpers: copy moves data in 4096-byte chunks until end of stream and leaves both streams
 * open, closeStream closes quietly, and copyFile combines them for two files.
 */
package com.demo.YoutubeDownloader.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return true when the whole file was copied, false on any failure
	 */
	public static boolean copyFile(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			copy(in, out);
			// Closing inside try makes a failed final flush return false; clearing out afterwards
			// keeps finally from closing it a second time.
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}
}
