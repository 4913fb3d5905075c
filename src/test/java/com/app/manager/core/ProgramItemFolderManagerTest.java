/*
 * Checks the folder manager's static entry points against the fresh store each test gets from
 * AppTestCase.
 */
package com.app.manager.core;

import com.app.manager.AppTestCase;
import com.app.manager.database.DataManager;
import com.app.manager.model.AppFolder;
import com.app.manager.model.ProgramItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgramItemFolderManagerTest extends AppTestCase {

	/** The branches the arrangement screen never reaches: it refuses empty names itself. */
	@Test
	public void anUninstalledAppLeavesItsFolder() {
		// Stored in a folder; no longer installed.
		ProgramItemFolderManager.addNewFoler("Work");
		// The package is never installed through installApp, so no installed app stands behind the
		// stored entry.
		ProgramItem alpha = new ProgramItem();
		alpha.setFolderName("Work");
		alpha.setPackageName("a.alpha");
		alpha.setLabel("Alpha");
		assertTrue(ProgramItemFolderManager.addProgramItem(alpha));
		// get(0) is Work, the only folder this test adds.
		AppFolder work = new ProgramItemFolderManager(app).getFolderList().get(0);
		assertEquals("Work", work.getName());
		assertTrue(work.getApps().isEmpty());
	}

	@Test
	public void emptyNamesAndAMissingFolderAreRefused() {
		// Refused before anything is stored, so the store stays empty.
		assertFalse(ProgramItemFolderManager.addNewFoler(""));
		assertTrue(DataManager.getInstance().getProgramManagerList().isEmpty());
		ProgramItemFolderManager.addNewFoler("Work");
		assertEquals(ProgramItemFolderManager.ERROR_STRING_EMPTY,
				ProgramItemFolderManager.updateFolderName("Work", ""));
		assertEquals(ProgramItemFolderManager.ERROR_EXISTED,
				ProgramItemFolderManager.updateFolderName("Nowhere", "Home"));
		// Still one folder, so neither refused rename added or removed one.
		assertEquals(1, DataManager.getInstance().getProgramManagerList().size());
	}
}
