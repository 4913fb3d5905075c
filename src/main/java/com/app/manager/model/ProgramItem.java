/*
 * A plain bean filled by setters; nothing is computed or checked. The sizes are kept as strings,
 * not numbers. Only packageName and sourceDir take part in equals and hashCode, so lists and sets
 * compare items on those two fields alone.
 */
package com.app.manager.model;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * One app, as read from the package manager, an APK file or the folder store. Two items are equal
 * when they name the same package at the same source path, so stored items (which have no path)
 * match the arrangement's and two APK files of one package stay two items.
 */
public class ProgramItem {

	private long id;
	/**
	 * Not part of equality, so the same package in two folders compares equal.
	 */
	private String folderName;
	private String label;
	private String packageName;
	private Drawable icon;
	private String versionName;
	/**
	 * Compared together with packageName. Null matches only null, so an item with a path never
	 * equals the same package without one.
	 */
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
		ProgramItem other = (ProgramItem) o;
		// Objects.equals treats two nulls as equal, so two items with no package and no path are
		// equal.
		return Objects.equals(packageName, other.packageName) && Objects.equals(sourceDir, other.sourceDir);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal items share a hash. Changing
		// either field while the item sits in a hash-based collection leaves it in the wrong
		// bucket.
		return Objects.hash(packageName, sourceDir);
	}
}
