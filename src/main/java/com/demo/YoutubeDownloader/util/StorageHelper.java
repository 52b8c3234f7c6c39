/*
 * Returns the platform's primary external storage directory through Environment.
 */
package com.demo.YoutubeDownloader.util;

import android.os.Environment;

import java.io.File;

public class StorageHelper {

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
