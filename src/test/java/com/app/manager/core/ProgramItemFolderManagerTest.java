package com.app.manager.core;

import com.app.manager.AppTestCase;
import com.app.manager.database.DataManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgramItemFolderManagerTest extends AppTestCase {

	/** The branches the arrangement screen never reaches: it refuses empty names itself. */
	@Test
	public void emptyNamesAndAMissingFolderAreRefused() {
		assertFalse(ProgramItemFolderManager.addNewFoler(""));
		assertTrue(DataManager.getInstance().getProgramManagerList().isEmpty());
		ProgramItemFolderManager.addNewFoler("Work");
		assertEquals(ProgramItemFolderManager.ERROR_STRING_EMPTY,
				ProgramItemFolderManager.updateFolderName("Work", ""));
		assertEquals(ProgramItemFolderManager.ERROR_EXISTED,
				ProgramItemFolderManager.updateFolderName("Nowhere", "Home"));
		assertEquals(1, DataManager.getInstance().getProgramManagerList().size());
	}
}
