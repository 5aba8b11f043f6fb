/*
 * Version entry that can go through Java serialization; serialVersionUID is pinned at 1, so adding
 * fields keeps older serialized copies readable, while renaming or retyping a field breaks them.
 */
package com.ellaza.meldeza.launcher.bean;

import java.io.Serializable;

/**
 * One app version from the app store; field names are the JSON keys. downloadno is kept locally: the version whose APK was downloaded.
 */
public class APPVersionUpdateBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String version_name;
	/**
	 * version_no and downloadno are ints that read 0 on a fresh instance until set.
	 */
	private int version_no;
	private String description;
	private String apk_path;
	private String icon_path;
	private String package_name;
	private String app_id;
	private String app_v_id;
	private int downloadno;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Accessor names keep the underscores of their fields, so getVersion_name matches
	 * version_name, and bean tools that derive property names from accessors see the same
	 * underscored names.
	 */
	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public int getVersion_no() {
		return version_no;
	}

	public void setVersion_no(int version_no) {
		this.version_no = version_no;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApk_path() {
		return apk_path;
	}

	public void setApk_path(String apk_path) {
		this.apk_path = apk_path;
	}

	public String getIcon_path() {
		return icon_path;
	}

	public void setIcon_path(String icon_path) {
		this.icon_path = icon_path;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_v_id() {
		return app_v_id;
	}

	public void setApp_v_id(String app_v_id) {
		this.app_v_id = app_v_id;
	}

	public int getDownloadno() {
		return downloadno;
	}

	public void setDownloadno(int downloadno) {
		this.downloadno = downloadno;
	}
}
