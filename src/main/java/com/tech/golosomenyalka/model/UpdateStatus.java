/*
 * Bean with read and write access to a version string and a download link; both stay null until
 * set.
 */
package com.tech.golosomenyalka.model;

/**
 * The appUpdate answer: the newest version and the link of its APK.
 */
public class UpdateStatus {
	private String version;
	private String link;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
