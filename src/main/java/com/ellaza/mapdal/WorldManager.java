/*
 * Eagerly created singleton holding one flag; cleanup resets it to false, and no method here sets
 * it true.
 */
package com.ellaza.mapdal;

/**
 * 引擎的世界(行政区域)数据管理。Java端未提供初始化入口，仅在NativeEnv.cleanup()中清理。
 */
public final class WorldManager {

	private static final WorldManager mInstance = new WorldManager();

	private boolean mInited = false;

	private WorldManager() {
	}

	public static WorldManager getInstance() {
		return mInstance;
	}

	public boolean isInited() {
		return mInited;
	}

	public void cleanup() {
		mInited = false;
	}
}
