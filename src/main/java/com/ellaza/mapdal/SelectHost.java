/*
 * Picks, from a list of host addresses, the one that answers ping fastest, and remembers its
 * position across runs. The constructor restores the stored index from SharedPreferences named by
 * the tag and then starts one background thread per host, each running the system ping command and
 * parsing its output. Any thread whose average round-trip time beats the shared best cost makes
 * its host the selected one and persists its index. Callers read the current choice and its parsed
 * IP through the getters, which share mLockObj with the writer.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@Internal
final class SelectHost {
	private static final String TAG = "[SelectHost]";
	
	private final Object mLockObj = new Object();
	
	/**
	 * What the getters return: it starts as defaultHost with a null IP and changes each time a
	 * ping thread finds a faster host.
	 */
	private String mSelectedHost = null;
	private String mSelectedIp = null;
	
	/**
	 * Host restored from the stored index, or the latest winner; copied into the selected fields
	 * at the end of the constructor.
	 */
	private String mCurrentHost = null;
	private String mCurrentIp = null;
	
	private String[] mHosts = null;
	private String mTag = null;
	
	private SharedPreferences mSharedPreferences = null;

	/**
	 * Lowest average ping time in milliseconds seen so far, shared by all ping threads; the large
	 * start value lets the first measured host win.
	 */
	private double mCost = 100000.0;
	
	public SelectHost(Context context, String tag, String defaultHost, String[] hosts) {
		mTag = tag;
		mHosts = hosts;
		mSelectedHost = defaultHost;
		
		try {
			mSharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
			
			if (mSharedPreferences != null) {
				int idx = mSharedPreferences.getInt("index", 0);
				// An index past the end of the list leaves mCurrentHost null, so defaultHost stays
				// selected.
				if (idx < mHosts.length) {
					mCurrentHost = mHosts[idx];
				}
			}
			
			// The threads run asynchronously, so the copy below usually picks up the stored-index
			// host rather than any ping result.
			for (int i=0; i < mHosts.length; i++) {
				pingHost(mHosts[i], i);
			}
			
			if (mCurrentHost != null) {
				synchronized(mLockObj) {
					mSelectedHost = mCurrentHost;
					mSelectedIp = mCurrentIp;
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void pingHost(final String host, final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process process = null;
				try {
					process = Runtime.getRuntime().exec("ping -c 5 " + host.replace("http://", ""));
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
					// The first line ping prints is a header, read here and skipped; the loop then
					// reads at most five reply lines.
					String line = bufferedReader.readLine();
					int lineCount = 0;
					double time = 0;
					int timeCount = 0;
					String ip = null;
					while (line != null && lineCount < 5) {
						line = bufferedReader.readLine();
						if (line == null) {
							break;
						}
						// For a reply such as "time=12.3 ms", the text between "time=" and "ms"
						// parses as 12.3 and is added to the running sum.
						int timePos = line.indexOf("time=");
						if (timePos > 0) {
							int msPos = line.indexOf("ms", timePos);
							if (msPos > 0) {
								String str = "";
								try {
									str = line.substring(timePos+5, msPos).trim();
									time += Double.parseDouble(str);
									timeCount++;
								} catch (Exception e) {
								}
							}
						}
						
						// Keeps the trimmed text between "from" and the next colon as the IP;
						// later lines overwrite it.
						int ipPos = line.indexOf("from");
						if (ipPos > 0) {
							int dPos = line.indexOf(":", ipPos);
							if (dPos > 0) {
								String str = "";
								try {
									str = line.substring(ipPos+4, dPos).trim();
									ip = str;
								} catch (Exception e) {
								}
							}
						}
						
						lineCount++;
						
						// Once enough samples are in, keep the host with the lowest average time
						if (timeCount > 2) {
							// For example, samples 10, 12 and 14 give a cost of 12; the average is
							// rechecked after every further reply.
							double cost = time / timeCount;
							if (cost < mCost) {
								mCost = cost;
								setHostToSharedPreferences(host, ip, index);
							}
						}
					}
				} catch (Exception e) {
				} finally {
					if (process != null) {
						try {
							process.destroy();
						} catch (Throwable t) {
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Synchronized on the instance so that concurrent ping threads serialize their writes;
	 * mLockObj separately guards the fields that the getters read.
	 */
	private synchronized void setHostToSharedPreferences(String host, String ip, int index) {
		mCurrentHost = host;
		mCurrentIp = ip;
		synchronized(mLockObj) {
			mSelectedHost = host;
			mSelectedIp = ip;
		}
		
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("index", index);
			// commit writes synchronously, so the index is stored before this method returns.
			editor.commit();
		}
	}
	
	public String getSelectedHost() {
		synchronized(mLockObj) {
			return mSelectedHost;
		}
	}
	
	public String getSelectedIp() {
		synchronized(mLockObj) {
			return mSelectedIp;
		}
	}
	
	public String getTag() {
		return mTag;
	}
}
