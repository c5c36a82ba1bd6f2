/*
 * Carries the result of a version check as five strings, all starting as "", with plain accessors
 * and no comparison logic.
 */
package com.sh.southstation.ticket.model;

public class VersionModel {
	
	/**
	 * Flags such as isTheSameVersion and isMust are text, not booleans; the reader decides which
	 * string values count as set.
	 */
	String isTheSameVersion = "";
	String currVersion = "";
	String isMust = "";
	String downUrl ="";
	String updateInfo ="";

	public String getIsTheSameVersion() {
		return isTheSameVersion;
	}
	public void setIsTheSameVersion(String isTheSameVersion) {
		this.isTheSameVersion = isTheSameVersion;
	}
	public String getCurrVersion() {
		return currVersion;
	}
	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}
	public String getIsMust() {
		return isMust;
	}
	public void setIsMust(String isMust) {
		this.isMust = isMust;
	}
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
}
