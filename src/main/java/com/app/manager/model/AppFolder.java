/*
 * Holds a name and a never-null app list. getApps returns that list itself, so edits made through
 * it change the folder.
 */
package com.app.manager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named folder of apps, as shown in the arrangement screen's gallery.
 */
public class AppFolder {

	private String name;
	private final List<ProgramItem> apps = new ArrayList<ProgramItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ProgramItem> getApps() {
		return apps;
	}

	public void addApp(ProgramItem item) {
		apps.add(item);
	}

	public void removeApp(ProgramItem item) {
		// Removes the first item that is equal by package and source path, not by identity.
		apps.remove(item);
	}
}
