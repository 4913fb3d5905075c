package com.app.manager.core;

import com.app.manager.AppTestCase;
import com.app.manager.database.DataManager;
import com.app.manager.model.ProgramItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgramItemFolderManagerTest extends AppTestCase {

	private static boolean exists(String folderName) {
		ProgramItem pi = new ProgramItem();
		pi.setFolderName(folderName);
		return DataManager.getInstance().existedFolder(pi);
	}

	@Test
	public void addRefusesEmptyAndTakenNames() {
		assertTrue(ProgramItemFolderManager.addNewFoler("Work"));
		assertTrue(exists("Work"));
		assertFalse(ProgramItemFolderManager.addNewFoler("Work"));
		assertFalse(ProgramItemFolderManager.addNewFoler(""));
		assertEquals(1, DataManager.getInstance().getProgramManagerList().size());
	}

	@Test
	public void renameChecksBothNamesAndDeleteRemovesTheFolder() {
		ProgramItemFolderManager.addNewFoler("Work");
		ProgramItemFolderManager.addNewFoler("Game");
		assertEquals(ProgramItemFolderManager.ERROR_SAME_FOLDER,
				ProgramItemFolderManager.updateFolderName("Work", "Game"));
		assertEquals(ProgramItemFolderManager.ERROR_EXISTED,
				ProgramItemFolderManager.updateFolderName("Nowhere", "Home"));
		assertEquals(ProgramItemFolderManager.ERROR_STRING_EMPTY,
				ProgramItemFolderManager.updateFolderName("Work", ""));
		assertEquals(ProgramItemFolderManager.OK_UPDATE,
				ProgramItemFolderManager.updateFolderName("Work", "Home"));
		assertTrue(exists("Home"));
		assertFalse(exists("Work"));

		assertTrue(ProgramItemFolderManager.deleteFolder("Home"));
		assertFalse(exists("Home"));
		assertTrue(exists("Game"));
	}
}
