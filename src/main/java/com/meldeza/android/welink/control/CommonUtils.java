/*
 * Static helpers for the controller classes: device and SDK queries, lenient number and version
 * parsing, a byte-order helper, a network check, and extraction of one entry from a zip archive
 * with CRC checks. No method keeps state. The zip extractor and the version comparison hold the
 * real logic, and isNewerVersion relies on parseVersion to turn loose version strings into three
 * numbers.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class CommonUtils {
	
	
	public static final int getSdkVersion() {    
		int sdk=0;
		try { 
			sdk = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }
		
		return sdk;
    }
    
	
	
	/**
	 * Any parse failure, including a null value, returns defaultValue, so "12a" gives defaultValue
	 * while "-7" gives -7.
	 */
	public static final int parseIntOr(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}


	/**
	 * Uppercases one char at a time, so only chars that Character.isLowerCase accepts change; a
	 * null input yields an empty string, not null.
	 */
	public static String toUpper(String s) {
		StringBuffer sb = new StringBuffer();
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (Character.isLowerCase(c))
					sb.append(Character.toUpperCase(c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}
    
    /**
     * Returns true as soon as any network known to the ConnectivityManager is CONNECTED, whatever
     * its type, and false when none is.
     */
    public static final boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] ns = cm.getAllNetworkInfo();
		boolean status = false;

		for (int i = 0; i < ns.length; i++) {
			if (ns[i].getState() == NetworkInfo.State.CONNECTED) {
				status = true;
				break;
			}
		}
		
		return status;
	}
    
	/**
	 * Extracts only the entry whose name equals _entryName, under _targetDir with the entry's
	 * relative path. An existing file with the same length and CRC is kept and true is returned at
	 * once. Otherwise the data goes to a .tmp file, which is renamed onto the target only if its
	 * CRC matches the archive's and is deleted with a false result if not. If no entry matches,
	 * nothing is written and true is returned.
	 */
	public static final boolean extractZipEntry(File _zipFile, String _targetDir,
			String _entryName) throws ZipException, IOException {
		File _target = new File(_targetDir);
		if (!_target.exists())
			_target.mkdirs();

		ZipFile _zipRoot = new ZipFile(_zipFile);
		try {
			boolean b = true;
			for (Enumeration<? extends ZipEntry> entries = _zipRoot.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().equals(_entryName)) {
					InputStream is = _zipRoot.getInputStream(entry);
					CheckedInputStream cis = new CheckedInputStream(is, new CRC32());
					long zip_crc = entry.getCrc();
					String _entryPath = _targetDir + File.separator + entry.getName();
					File _entryFile = new File(_entryPath);
					// an existing file with a matching CRC is kept as it is
					check: if (_entryFile.exists()) {
						// When the length differs from what the entry stream reports, the old file
						// is deleted without being hashed.
						if (cis.available() == _entryFile.length()) {
							long crc_v = 0;
							CheckedInputStream _cis = null;
							try {
								_cis = new CheckedInputStream(new FileInputStream(
										_entryFile), new CRC32());
								byte[] b2 = new byte[10240];
								while (_cis.read(b2) >= 0) {
								}
								crc_v = _cis.getChecksum().getValue();
							} catch (IOException e) {
								if (_cis != null) {
									try {
										_cis.close();
									} catch (Exception e2) {
									}

									_cis = null;
								}
								// A failure while reading the old file skips the comparison and
								// falls through to a fresh extraction.
								break check;
							} finally {
								if (_cis != null) {
									try {
										_cis.close();
									} catch (Exception e2) {
									}

									_cis = null;
								}
							}
							if (zip_crc == crc_v) {
								return true;
							}
						} else {
							try {
								_entryFile.delete();
							} catch (Exception e) {
								return false;
							}
						}
					}
					// Writing to a side file first means the target path only receives data whose
					// CRC has been checked.
					_entryPath = _entryPath + ".tmp";
					File _tmpUnzipFile = new File(_entryPath);
					if (_tmpUnzipFile.exists()) {
						try {
							_tmpUnzipFile.delete();
						} catch (Exception e) {
						}
					} else {
						File _tmp = _tmpUnzipFile.getParentFile();
						if (!_tmp.exists()) {
							_tmp.mkdirs();
						}
						_tmpUnzipFile.createNewFile();
					}
					FileOutputStream _out = new FileOutputStream(_tmpUnzipFile);
					byte[] _buffer = new byte[10240];
					int len = 0;
					while ((len = cis.read(_buffer)) > 0) {
						_out.write(_buffer, 0, len);
					}
					long crc = cis.getChecksum().getValue();
					cis.close();
					_out.close();
					if (crc != zip_crc) {
						_tmpUnzipFile.delete();
						b = false;
					} else
						_tmpUnzipFile.renameTo(_entryFile);
				}
			}
			return b;
		} finally {
			_zipRoot.close();
		}
	}
	
	/**
	 * Compares major, then minor, then patch, and returns true only when up is strictly higher, so
	 * equal versions give false. For example, "WL_v1.2.3" and "v1.3.0" parse to [1,2,3] and
	 * [1,3,0]; the majors tie and 3 > 2 gives true.
	 */
	public static final boolean isNewerVersion(String cur, String up) {
		boolean newer = true;
		int[] curs = parseVersion(cur);
		int[] ups = parseVersion(up);

		if (ups[0] > curs[0]) {
			newer = true;
		} else if (ups[0] < curs[0]) {
			newer = false;
		} else if (ups[1] > curs[1]) {
			newer = true;
		} else if (ups[1] < curs[1]) {
			newer = false;
		} else if (ups[2] > curs[2]) {
			newer = true;
		} else
			newer = false;

		return newer;
	}
    
	/**
	 * Lowercases the string, keeps the text after the last "_v" (or else after the last "v"), then
	 * reads up to three dot-separated integers. Missing parts stay 0 and an empty input gives
	 * [0,0,0]. A parse error keeps the parts already read, so "1.x" gives [1,0,0].
	 */
	private static int[] parseVersion(String version) {
		int[] vtmp = { 0, 0, 0 };
		if (!TextUtils.isEmpty(version)) {
			try {
				version = version.toLowerCase(Locale.ENGLISH);
				if (version.indexOf("_v") != -1) {
					String[] tmps = version.split("_v");
					version = tmps[tmps.length - 1];
				} else if (version.indexOf("v") != -1) {
					String[] tmps = version.split("v");
					version = tmps[tmps.length - 1];
				}

				String[] sVersion = version.split("\\.");

				int len = sVersion.length;

				if (len > 2) {
					vtmp[0] = Integer.parseInt(sVersion[0]);
					vtmp[1] = Integer.parseInt(sVersion[1]);
					vtmp[2] = Integer.parseInt(sVersion[2]);
				} else if (len > 1) {
					vtmp[0] = Integer.parseInt(sVersion[0]);
					vtmp[1] = Integer.parseInt(sVersion[1]);
				} else {
					vtmp[0] = Integer.parseInt(sVersion[0]);
				}
			} catch (Exception e) {
			}
		}

		return vtmp;
	}

	/**
	 * Big-endian order puts the most significant byte first, so 0x01020304 becomes {1, 2, 3, 4}.
	 */
	public static final byte[] intToBytes(int value)   
	{   
		byte[] src = new byte[4];   
		src[0] = (byte) (value>>24);  
		src[1] = (byte) ((value>>16)&0xFF);   
		src[2] = (byte) ((value>>8)&0xFF);     
		src[3] = (byte) (value&0xFF);  
		return src;   
	}
	
	/**
	 * Maps the values 18, 19, 21 and 22 to 2 and every other value to 1.
	 */
	public static final int getPlatformType(int version) {
		int platform = 1;
		if((version == 18 || version == 19 || version == 21 ||version == 22)){
			platform = 2;
		}
		return platform;
	}
    
    public static final String getBrand(){
    	return Build.BRAND;
    }
    
    public static final String getModel(){
    	return Build.MODEL;
    }
    
	/**
	 * Builds the tag used in update URLs: "19_4_4_2" when v is KITKAT and the release is exactly
	 * "4.4.2", otherwise just the number, such as "21".
	 */
	public static final String getAndroidTag(int v) {
		
		if(v == Build.VERSION_CODES.KITKAT){
			String release = Build.VERSION.RELEASE;
			if(release.equals("4.4.2")){
            	return v + "_" + release.replaceAll("\\.", "_");
            }
		}
		
        return v +"";
    }
}
