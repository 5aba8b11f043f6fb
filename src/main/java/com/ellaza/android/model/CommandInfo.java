/*
 * Holds a command as plain fields: a module name, a version number, a platform, a method name and
 * an untyped payload. BasePage.onCommandReceive takes one of these.
 */
package com.ellaza.android.model;

public class CommandInfo {

	
	private String moduleName;
	
	private int version;
	
	private String platform;
	
	private String method;

	/**
	 * Untyped, so a receiver must cast it to the type that the method implies.
	 */
	private Object extData;
	
	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Object getExtData() {
		return extData;
	}

	public void setExtData(Object extData) {
		this.extData = extData;
	}

}
