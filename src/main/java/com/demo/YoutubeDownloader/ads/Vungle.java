/*
 * Reads a wait time in seconds out of a reason message, and formats a count of seconds as rounded
 * hours or minutes.
 */
package com.demo.YoutubeDownloader.ads;

public class Vungle {

	public static int getIntervalTime(String result_reason) {
		if (result_reason.contains("seconds")) {
			// Splits on single spaces and returns the integer just before the first exact
			// "seconds" word. For example, "retry in 90 seconds" gives 90. Text where "seconds" is
			// only part of a word, or absent, gives -1.
			String[] arr = result_reason.split(" ");
			for (int i = 0; i < arr.length; i++) {
				if ("seconds".equals(arr[i])) {
					return Integer.valueOf(arr[i - 1]);
				}
			}
		}
		return -1;
	}

	public static String getIntervalTimeString(int intervalTime) {
		double minutes_temp;
		double hours_temp;
		long interval_minutes;
		long interval_hours;
		String ret;

		// From 3600 up the count rounds to hours, so 5400 gives 1.5, which becomes "2 hours".
		// Below that it rounds to minutes, so 90 gives "2 minutes" and 20 gives "0 minute".
		if (intervalTime >= 3600) {
			hours_temp = intervalTime / 3600.0;
			interval_hours = Math.round(hours_temp);
			if (interval_hours > 1)
				ret = interval_hours + " hours";
			else
				ret = interval_hours + " hour";
		} else {
			minutes_temp = intervalTime / 60.0;
			interval_minutes = Math.round(minutes_temp);
			if (interval_minutes > 1)
				ret = interval_minutes + " minutes";
			else
				ret = interval_minutes + " minute";
		}
		return ret;
	}
}
