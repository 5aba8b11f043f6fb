/*
 * Pairs one request header with one batch of per-type log lists, to be sent together.
 */
package com.ellaza.android.statistics;

/**
 * 一次上传的内容：请求头与日志
 */
public class UploadPayload {
	public StatHeader header;
	public LogBatch body;
}
