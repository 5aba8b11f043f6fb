/*
 * Role data set once by the constructor and exposed only through getters; there are no setters, so
 * a change needs a new instance.
 */
package com.ellaza.mapdal;

/**
 * TTS语音角色。fileName为null时是默认角色。
 */
public final class TTSRoleDescription {
	private int mId;
	private String mName;
	private String mFileName;
	private int mType;

	public TTSRoleDescription(int id, String name, String fileName, int type) {
		mId = id;
		mName = name;
		mFileName = fileName;
		mType = type;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getFileName() {
		return mFileName;
	}

	public int getType() {
		return mType;
	}
}
