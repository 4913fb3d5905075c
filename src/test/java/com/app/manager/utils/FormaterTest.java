/*
 * Pins Formater's two size formats: 500 stays in bytes while 1000 is already in KB. formatFileSize
 * keeps two decimals, formatShortFileSize keeps fewer, and null gives 0.00B.
 */
package com.app.manager.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FormaterTest {

	@Test
	public void unitChangesAboveNineHundredAndDecimalsFollowTheSize() {
		assertEquals("500B", Formater.formatFileSize(500L));
		// 1000 / 1024 = 0.977, rounded to 0.98KB.
		assertEquals("0.98KB", Formater.formatFileSize(1000L));
		assertEquals("48.83KB", Formater.formatFileSize(50000L));
		assertEquals("49KB", Formater.formatShortFileSize(50000L));
		assertEquals("5.00MB", Formater.formatFileSize(5242880L));
		assertEquals("5.0MB", Formater.formatShortFileSize(5242880L));
		assertEquals("1.00GB", Formater.formatFileSize(1073741824L));
		assertEquals("0.00B", Formater.formatFileSize((Long) null));
	}
}
