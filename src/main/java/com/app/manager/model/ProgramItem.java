package com.app.manager.model;

import android.graphics.drawable.Drawable;

/**
 * One app, as read from the package manager, an APK file or the folder store. Two items are equal
 * when they name the same package, so stored items match the package manager's.
 */
public class ProgramItem {

	private long id;
	private String folderName;
	private String label;
	private String packageName;
	private Drawable icon;
	private String versionName;
	private String sourceDir;
	private String codeSize;
	private String dataSize;
	private String cacheSize;
	private String serviceName;
	private boolean installed;

	public void setId(long id) {
		this.id = id;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public String getCodeSize() {
		return codeSize;
	}

	public void setCodeSize(String codeSize) {
		this.codeSize = codeSize;
	}

	public void setDataSize(String dataSize) {
		this.dataSize = dataSize;
	}

	public String getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(String cacheSize) {
		this.cacheSize = cacheSize;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ProgramItem)) {
			return false;
		}
		String other = ((ProgramItem) o).packageName;
		return packageName == null ? other == null : packageName.equals(other);
	}

	@Override
	public int hashCode() {
		return packageName == null ? 0 : packageName.hashCode();
	}
}
