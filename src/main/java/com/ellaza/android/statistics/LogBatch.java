/*
 * Five independent lists of already-serialized JSON strings, one per log type. Each starts empty,
 * so callers can append to them directly.
 */
package com.ellaza.android.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次上传的日志，按类型分组，每项是一条 JSON
 */
public class LogBatch {
	public List<String> launch = new ArrayList<String>();
	public List<String> terminate = new ArrayList<String>();
	public List<String> ekv = new ArrayList<String>();
	public List<String> event = new ArrayList<String>();
	public List<String> error = new ArrayList<String>();
}
