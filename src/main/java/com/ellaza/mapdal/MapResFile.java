/*
 * Package-private holder: fileName plus the byte offset and length of its data.
 */
package com.ellaza.mapdal;

/**
 * APK中未压缩的资源文件的位置，由引擎直接读取。
 */
final class MapResFile {
	String fileName;
	long offset;
	long length;
}
