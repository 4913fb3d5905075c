/*
 * Turns a byte count into a string such as "1.50MB". It divides by 1024 while the value exceeds
 * 900, up to PB, then picks the number of decimals from the size; the short form drops to one
 * decimal below 10 and none below 100.
 */
package com.app.manager.utils;

public class Formater {

	public static String formatFileSize(long sizeLong) {
		return formatFileSize(sizeLong, false);
	}

	public static String formatShortFileSize(long sizeLong) {
		return formatFileSize(sizeLong, true);
	}

	/**
	 * Example: 1,572,864 bytes goes to 1536 KB, then 1.5 MB, and stops there. Because 1.5 is under
	 * 10, it prints "1.50MB", or "1.5MB" in the short form. String.format uses the default locale,
	 * so the decimal separator can be a comma.
	 */
	private static String formatFileSize(long sizeLong, boolean isShort) {
		float sizeFloat = sizeLong;
		String unit = "B";

		// The 900 threshold means 901 to 1023 bytes already switch units. For example, 1000 bytes
		// becomes 0.9766 KB and prints as "0.98KB" through the below-1 branch.
		if (sizeFloat > 900) {
			unit = "KB";
			sizeFloat /= 1024;
		}

		if (sizeFloat > 900) {
			unit = "MB";
			sizeFloat /= 1024;
		}

		if (sizeFloat > 900) {
			unit = "GB";
			sizeFloat /= 1024;

		}
		if (sizeFloat > 900) {
			unit = "TB";
			sizeFloat /= 1024;
		}
		if (sizeFloat > 900) {
			unit = "PB";
			sizeFloat /= 1024;
		}

		String sizeString = null;

		if (sizeFloat < 1) {
			sizeString = String.format("%.2f", sizeFloat);
		} else if (sizeFloat < 10) {
			if (isShort) {
				sizeString = String.format("%.1f", sizeFloat);
			} else {
				sizeString = String.format("%.2f", sizeFloat);
			}
		} else if (sizeFloat < 100) {
			if (isShort) {
				sizeString = String.format("%.0f", sizeFloat);
			} else {
				sizeString = String.format("%.2f", sizeFloat);
			}
		} else {
			sizeString = String.format("%.0f", sizeFloat);
		}

		sizeString = sizeString + unit;

		return sizeString;
	}

	public static String formatFileSize(Long sizeLong) {
		return formatFileSize(sizeLong, false);
	}

	public static String formatShortFileSize(Long sizeLong) {
		return formatFileSize(sizeLong, true);
	}

	/**
	 * A null size prints as "0.00B". Overload resolution sends Long arguments here and long
	 * arguments to the primitive version.
	 */
	private static String formatFileSize(Long sizeLong, boolean isShort) {
		if (sizeLong == null) {
			sizeLong = 0l;
		}

		return formatFileSize(sizeLong.longValue(), isShort);
	}
}
