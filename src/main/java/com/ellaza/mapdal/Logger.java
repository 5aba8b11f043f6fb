/*
 * Provides a static logger that filters each message by level, package and tag. The message then
 * goes to Android's Log, to a file, or to both, as mMode selects. File output is buffered in
 * mMessageBuffer, which init must create, and is written out once it reaches 4096 characters.
 * setMode opens the log file when File mode is first turned on, and cleanup writes out whatever is
 * left. Optional caller location or a full call stack can be prefixed to each message.
 */
package com.ellaza.mapdal;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

/**********************************************************/
//说明:测试日志输出模块.
//	注意：不能轻易修改任何一个函数. 否则可能导致JNI端的函数调用失败
/**********************************************************/
public final class Logger {
	/**
	 * These values are bit flags meant to be OR-ed together. VERBOSE is 15, which is 1|2|4|8, so
	 * it enables all four levels.
	 */
	public final class Level {
		public final static int INFO = 1;
		public final static int DEBUG = 1<<1;
		public final static int WARN = 1<<2;
		public final static int ERROR = 1<<3;
		public final static int VERBOSE = 15;
	}

	public final class Mode {
		public final static int Console = 1;
		public final static int File = 1<<1;
		public final static int MoreInfo = 1<<2;
		public final static int CallStack = 1<<3;
	}

	public final class Package{
		public final static int Mapdal = 1;
		public final static int Map = 1<<1;
		public final static int Poiquery = 1<<3;
		public final static int Navi = 1<<2;
		public final static int Bus = 1<<4;
		public final static int Other = 1<<5;
		/**
		 * All is 0x3F, the six bits 1 through 32. Poiquery takes bit 8 and Navi takes bit 4.
		 */
		public final static int All = 0x3F;
	}

	private final static String INFO_TAG = "[I]";
	private final static String DEBUG_TAG = "[D]";
	private final static String WARN_TAG = "[W]";
	private final static String ERROR_TAG = "[E]";
	private final static int DEFAULT_BUFFER_SIZE = 4096;

	//output mode : Console | File | MoreInfo | CallStack
	private static int mLevel = Level.VERBOSE;
	private static int mMode = Mode.Console;
	/**
	 * The default is Other, which the wrappers without a pack argument use. Calls passing another
	 * package, such as Map, are dropped until setPackage includes its bit.
	 */
	private static int mPackage = Package.Other;
	private static File mLogFile = null;
	private static FileOutputStream mOutputStream = null;
	private static StringBuffer mMessageBuffer = null;

	//用来存放需要输出的tag，为空时输出全部tag
	private static HashSet<String> mFilterTags = new HashSet<String>();

	static protected void init(){
		mMessageBuffer = new StringBuffer();
	}

	static protected void cleanup(){
		close();
	}

	//是否需要输出
	private static boolean needOutput(int level, int pack, String tag){
		// A message passes only if all its bits are in each mask. With mLevel = INFO|ERROR = 9, a
		// DEBUG call (2) gives 9&2 = 0 and is dropped. When filter tags exist, only those tags
		// pass, and the "" tag used by the untagged wrappers is dropped unless it is added.
		return (((mLevel & level) == level) && ((mPackage & pack) == pack) && ((mFilterTags.size() == 0) ||((mFilterTags.size()!=0) && (mFilterTags.contains(tag)))));
	}
    //判断是否需要输出到IDE的Console面板
	private static boolean needConsole(){
		return ((mMode & Mode.Console) == Mode.Console);
	}

	//判断是否需要输出到文件
	private static boolean needFile(){
		return ((mMode & Mode.File) == Mode.File);
	}

	//判断是否需要更多的信息（调用位置等信息）
	private static boolean needMore(){
		return ((mMode & Mode.MoreInfo) == Mode.MoreInfo);
	}

	//判断是否需要输出call stack
	private static boolean needCallStack(){
		return ((mMode & Mode.CallStack) == Mode.CallStack);
	}

	/**
	 * If the file cannot be created, the exception is only printed and mOutputStream stays null.
	 * The log methods then skip file output.
	 */
	private static void open(String fileName){
		mLogFile = new File(fileName);
		try {
			mOutputStream = new FileOutputStream(mLogFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static void close(){
		// close acts only while File is set in mMode, so cleanup must run with File mode still on
		// for buffered lines to reach the file.
		if(!needFile()){
			//Do not use file
			return;
		}
		if(mOutputStream == null){return;}

		try{
			if (mMessageBuffer != null && mMessageBuffer.length() != 0) {
				mOutputStream.write(mMessageBuffer.toString().getBytes());
				mOutputStream.flush();
			}
			mOutputStream.close();
			mOutputStream = null;
			mLogFile = null;
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes the buffer out and empties it only once it holds at least DEFAULT_BUFFER_SIZE
	 * characters, so smaller amounts wait for the next message or for close.
	 */
	private static void write(){
		//满了就要存储
		if( mMessageBuffer.length() >= DEFAULT_BUFFER_SIZE) {
			synchronized(mOutputStream) {
				try{
					mOutputStream.write(mMessageBuffer.toString().getBytes());
					mOutputStream.flush();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			mMessageBuffer.setLength(0);
		}
	}


	////////////////////////////////////////////////////
	private static void getMetaInfo(StringBuilder strBuilder, StackTraceElement traceElem){
        strBuilder.append("at ");
    	strBuilder.append(traceElem.toString());
    	strBuilder.append("\n");
	}

	private static void getMoreInfo(StringBuilder strBuilder){
        StackTraceElement[] traceElems = Thread.currentThread().getStackTrace();
        // Index 5 skips the frames of the stack query itself, getMoreInfo, the logX method and the
        // public wrapper. Each wrapper must therefore call its logX directly, or the reported
        // frame shifts to the wrong caller.
        getMetaInfo(strBuilder,traceElems[5]);
	}

	private static void getCallStack(StringBuilder strBuilder){
        StackTraceElement[] traceElems = Thread.currentThread().getStackTrace();
        // Starts at the same frame as getMoreInfo and lists every frame from the caller outward.
        for(int i= 5; i < traceElems.length; i++){
        	getMetaInfo(strBuilder, traceElems[i]);
        }
	}
	/////////////////////////////////////////////////////

	private static void logI(int pack, String tag, String message) {

		if(!needOutput(Level.INFO, pack, tag)){
			return ;
		}

		StringBuilder strBuilder = new StringBuilder(100);

		if(needMore()){
			getMoreInfo(strBuilder);
		}

		if(needConsole()){
			// The message is appended to the location prefix here, which is why the file branch
			// below adds it again only when console output is off.
			strBuilder.append(message);
			Log.i(tag, strBuilder.toString());
		}

		if(needFile()){
			// Console output has already happened by this point, so a failed file open loses only
			// the file copy.
			if(mOutputStream == null){return;}
			if(needConsole()){
				// With MoreInfo on, a file line reads "[I]tag at Cls.m(F.java:10)\nhello\n",
				// because getMetaInfo ends the location with a newline.
				mMessageBuffer.append(INFO_TAG).append(tag).append(" ").append(strBuilder.toString()).append("\n");
			}
			else{
				mMessageBuffer.append(INFO_TAG).append(tag).append(" ").append(strBuilder.toString()).append(message).append("\n");
			}
			write();
		}
	}
	//public ：表明在整个项目中都可以访问
	//static: 修饰的成员变量和成员方法独立于该类的任何对象。
	public static void i(String message){
		logI(Package.Other, "", message);
	}

	public static void i(String tag, String message){
		logI(Package.Other, tag, message);
	}

	public static void i(int pack, String message){
		logI(pack, "", message);
	}

	public static void i(int pack, String tag, String message){
		logI(pack, tag, message);
	}

	private static void logD(int pack, String tag, String message) {

		if(!needOutput(Level.DEBUG, pack, tag)){
			return ;
		}

		StringBuilder strBuilder = new StringBuilder();

		//获取调用位置信息
		if(needMore()){
			getMoreInfo(strBuilder);
		}

		if(needConsole()){
			 strBuilder.append(message);
			Log.d(tag, strBuilder.toString());
		}

		//输出日志文件
		if(needFile()){
			if(mOutputStream == null){return;}
			if(needConsole()){
				mMessageBuffer.append(DEBUG_TAG).append(tag).append(" ").append(strBuilder.toString()).append("\n");
			}
			else{
				mMessageBuffer.append(DEBUG_TAG).append(tag).append(" ").append(strBuilder.toString()).append(message).append("\n");
			}
			write();
		}
	}

	public static void d(String message){
		logD(Package.Other, "", message);
	}

	public static void d(String tag, String message){
		logD(Package.Other, tag, message);
	}

	public static void d(int pack, String message){
		logD(pack, "", message);
	}

	public static void d(int pack, String tag, String message){
		logD(pack, tag, message);
	}

	private static void logW(int pack, String tag, String message) {

		if(!needOutput(Level.DEBUG, pack, tag)){
			return ;
		}

		StringBuilder strBuilder = new StringBuilder();

		//获取调用位置或调用栈信息
		if(needMore() && !needCallStack()){
			getMoreInfo(strBuilder);
		}
		else if(needCallStack()){
			getCallStack(strBuilder);
		}

		if(needConsole()){
			 strBuilder.append(message);
			Log.w(tag, strBuilder.toString());
		}

		//输出日志文件
		if(needFile()){
			if(mOutputStream == null){return;}
			if(needConsole()){
				mMessageBuffer.append(WARN_TAG).append(tag).append(" ").append(strBuilder.toString()).append("\n");
			}
			else{
				mMessageBuffer.append(WARN_TAG).append(tag).append(" ").append(strBuilder.toString()).append(message).append("\n");
			}
			write();
		}
	}

	public static void w(String message){
		logW(Package.Other, "", message);
	}

	public static void w(String tag, String message){
		logW(Package.Other, tag, message);
	}

	public static void w(int pack, String message){
		logW(pack, "", message);
	}

	public static void w(int pack, String tag, String message){
		logW(pack, tag, message);
	}

	private static void logE(int pack, String tag, String message) {

		if(!needOutput(Level.DEBUG, pack, tag)){
			return ;
		}

		StringBuilder strBuilder = new StringBuilder();

		//获取调用位置或调用栈信息
		if(needMore() && !needCallStack()){
			getMoreInfo(strBuilder);
		}
		else if(needCallStack()){
			getCallStack(strBuilder);
		}

		if(needConsole()){
			 strBuilder.append(message);
			Log.e(tag, strBuilder.toString());
		}

		//输出日志文件
		if(needFile()){
			if(mOutputStream == null){return;}
			if(needConsole()){
				mMessageBuffer.append(ERROR_TAG).append(tag).append(" ").append(strBuilder.toString()).append("\n");
			}
			else{
				mMessageBuffer.append(ERROR_TAG).append(tag).append(" ").append(strBuilder.toString()).append(message).append("\n");
			}

			write();
		}
	}

	public static void e(String message){
		logE(Package.Other, "", message);
	}

	public static void e(String tag, String message){
		logE(Package.Other, tag, message);
	}

	public static void e(int pack, String message){
		logE(pack, "", message);
	}

	public static void e(int pack, String tag, String message){
		logE(pack, tag, message);
	}

	public static void setMode(int mode){
		mMode = mode;

		if(needFile() && mOutputStream == null){
			// The file is named by the current time in milliseconds under the native root
			// directory. It is opened only if no stream is open yet, so repeated setMode calls
			// keep the first file.
			open(NativeEnv.getRootDirectory() + "/" + System.currentTimeMillis() + ".log");
		}
	}

	public static int getMode(){
		return mMode;
	}

	public static void setLevel(int level){
		mLevel = level;
	}

	public static int getLevel(){
		return mLevel;
	}

	public static void setPackage(int pack) {
		mPackage = pack;
	}

	public static void addFilterTag(String...tags){
		// The set is locked while it changes; needOutput reads it without taking the lock.
		synchronized(mFilterTags){
			for(String tag:tags){
				mFilterTags.add(tag);
			}
		}
	}

	public static void removeFilterTag(String...tags){
		synchronized(mFilterTags){
			for(String tag:tags){
				mFilterTags.remove(tag);
			}
		}
	}

	public static int getPackage() {
		return mPackage;
	}
}
