/*
 * Classifies the active connection as disabled, WiFi, plain mobile or one of two WAP kinds, and
 * stores the matching WAP proxy host in the shared static WAP_IP. getNetType first asks
 * ConnectivityManager, then for mobile links reads the preferred APN row and falls back to the
 * NetworkInfo extra info. The remaining methods are diagnostics gated by the private DEBUG flag.
 * They gather DNS servers, interface addresses, device model, radio type, SIM operator and the
 * shared signalStrength text, and append them through writeLog to a file on external storage.
 */
package com.ellaza.android.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * 网络工具
 */
public class Utils
{
    /**
     * Result codes of getNetType. 0 is also what a missing or unavailable network, or any
     * exception, produces.
     */
    public static final int TYPE_NET_WORK_DISABLED = 0;
    public static final int TYPE_CM_CU_WAP = 1;
    public static final int TYPE_CT_WAP = 2;
    public static final int TYPE_WIFI = 3;
    public static final int TYPE_MOBILE = 4;
    
    /**
     * The first three are compared whole against the lowercased extra info; ctwap is matched as a
     * prefix of the APN user column.
     */
    public static final String CMWAP = "cmwap";
    public static final String CTWAP = "ctwap";
    public static final String WAP_3G = "3gwap";// 联通3g
    public static final String UNIWAP = "uniwap";// 联通2g
    
    /**
     * Assigned only on the two WAP paths of getNetType and never cleared, so after a later WiFi or
     * plain mobile result it still holds the older host.
     */
    public static String WAP_IP;
    
    /**
     * Every log and console branch in this class checks this flag, writeLog included, so callers
     * cannot force output.
     */
    private static boolean DEBUG = false;
    
    /**
     * 记录网络日志标识
     */
    public static final int COMMON_START = 4000;
    /**
     * Type codes for writeLog. COMMON appends the text plus a comma, COMMON_START prefixes <<,
     * COMMON_END suffixes >>. Any other value writes nothing but still opens and closes the file.
     */
    public static final int COMMON = 3000;
    public static final int COMMON_END = 5000;
    public static long commonTime = 0;
    private static final String LOG_TAG = Utils.class.getName();
    /**
     * Content URI of the preferred APN row in the telephony provider, queried only for mobile
     * connections.
     */
    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    
    public static int previousType = TYPE_NET_WORK_DISABLED;
    
    
    /**
     * 信号强度
     */
    public static String signalStrength = "";
    
    
    /**
     * 获取当前网络类型
     */
    public static int getNetType(Context context)
    {
        // Starts as disabled so that a missing network, an unavailable one, or a thrown exception
        // all report 0.
        int netType = TYPE_NET_WORK_DISABLED;
        try
        {
            ConnectivityManager connManager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            
            if (activeNetInfo == null || !activeNetInfo.isAvailable())
            {
                if (DEBUG)
                {
                    writeLog(COMMON, Thread.currentThread().getId() + "=" + "null");
                }
                
            }
            else
            {
                int netTypeTemp = activeNetInfo.getType();
                if (netTypeTemp == ConnectivityManager.TYPE_WIFI)
                {
                    if (DEBUG)
                    {
                        writeLog(COMMON, Thread.currentThread().getId() + "=" + "wifi");
                    }
                    
                    netType = TYPE_WIFI;
                }
                else
                {
                    // 其他情况按wifi处理
                    netType = TYPE_WIFI;
                    // Any active type other than WiFi or mobile keeps the WiFi value set just
                    // above. A mobile link whose extra info is null also stays TYPE_WIFI, because
                    // neither branch below changes it then.
                    if (netTypeTemp == ConnectivityManager.TYPE_MOBILE)
                    {
                        // If this query throws, control goes to the outer catch and the method
                        // reports TYPE_NET_WORK_DISABLED.
                        Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                        
                        // An empty answer or one without the user column leaves the type to extraInfo below
                        if (c != null && c.moveToFirst() && c.getColumnIndex("user") > -1)
                        {
                            // Only the user column decides CT WAP. For example, a user value of
                            // ctwap123 gives type 2, while any other value continues to the extra
                            // info check.
                            String proxyStr = c.getString(c.getColumnIndex("user"));
                            if (!TextUtils.isEmpty(proxyStr))
                            {
                                Log.i(LOG_TAG, "当前网络状况：代理：" + c.getString(c.getColumnIndex("proxy")));
                                if (proxyStr.startsWith(CTWAP))
                                {
                                    netType = TYPE_CT_WAP;
                                    if (DEBUG)
                                    {
                                        writeLog(COMMON, Thread.currentThread().getId() + "=" + "ctwap");
                                    }
                                    WAP_IP = "10.0.0.200";
                                    // Closed here because the early return skips the shared close
                                    // below.
                                    c.close();
                                    return netType;
                                }
                            }
                        }
                        if (c != null)
                        {
                            c.close();
                        }
                        
                        // Reached for mobile links not identified as CT WAP; for mobile
                        // connections the extra info normally carries the APN name.
                        String extraInfo = activeNetInfo.getExtraInfo();
                        if (DEBUG)
                        {
                            writeLog(COMMON, Thread.currentThread().getId() + "=" + extraInfo);
                        }
                        
                        if (extraInfo != null)
                        {
                            // Lowercasing lets CMWAP or 3GWAP match the constants, while an APN
                            // such as cmnet falls to TYPE_MOBILE.
                            extraInfo = extraInfo.toLowerCase();
                            
                            if (extraInfo.equals(CMWAP) || extraInfo.equals(WAP_3G) || extraInfo.equals(UNIWAP))
                            {
                                netType = TYPE_CM_CU_WAP;
                                // Set together with type 1 so that callers can read the proxy host
                                // right after getNetType returns.
                                WAP_IP = "10.0.0.172";
                            }
                            else
                            {
                                netType = TYPE_MOBILE;
                            }
                        }
                    }
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a null ConnectivityManager, turns into the disabled code
            // rather than reaching the caller.
            netType = TYPE_NET_WORK_DISABLED;
        }
        return netType;
    }
    
    /**
     * Runs getprop as a child process once per DNS property and reads only the first output line
     * of each.
     */
    public static void writeSelfIpAndDNSAddress(Context context)
    {
        if (DEBUG)
        {
            try
            {
                String dns1 = "";
                Process process = Runtime.getRuntime().exec("getprop net.dns1");
                BufferedReader infoInputStream = new BufferedReader(new InputStreamReader(process.getInputStream()),
                        1024);
                dns1 = infoInputStream.readLine();
                process = Runtime.getRuntime().exec("getprop net.dns2");
                infoInputStream = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String dns2 = infoInputStream.readLine();
                // A missing or empty property is still logged, as the text null, so each lookup
                // yields one record.
                if (dns1 == null || dns1.equals(""))
                {
                    writeLog(COMMON, Thread.currentThread().getId() + "=" + "null");
                }
                else
                {
                    writeLog(COMMON, Thread.currentThread().getId() + "=" + dns1);
                    System.out.println("dns1:" + dns1);
                }
                if (dns2 == null || dns2.equals(""))
                {
                    writeLog(COMMON, Thread.currentThread().getId() + "=" + "null");
                }
                else
                {
                    writeLog(COMMON, Thread.currentThread().getId() + "=" + dns2);
                    System.out.println("dns2:" + dns2);
                }
                
                Enumeration<NetworkInterface> netIP_enum;
                String ipStr = "";
                // A failure while enumerating interfaces is caught here, so the address line below
                // is still written with whatever ipStr held by then.
                try
                {
                    netIP_enum = NetworkInterface.getNetworkInterfaces();
                    
                    while (netIP_enum.hasMoreElements())
                    {
                        NetworkInterface ni = netIP_enum.nextElement();
                        
                        System.out.println("DisplayName:" + ni.getDisplayName());
                        System.out.println("Name:" + ni.getName());
                        Enumeration<InetAddress> ips = ni.getInetAddresses();
                        InetAddress ip = null;
                        while (ips.hasMoreElements())
                        {
                            ip = ips.nextElement();
                            if (!ip.isLoopbackAddress())
                            {
                                System.out.println("Ip:" + ip.getHostAddress());
                                // ipStr keeps only the last non-loopback address seen across all
                                // interfaces. For example, with two interfaces up it ends with the
                                // address the enumeration returns last.
                                ipStr = ip.getHostAddress();
                            }
                        }
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                writeLog(COMMON, Thread.currentThread().getId() + "=" + ipStr);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * 网络接入点: 打印手机本身属性
     */
    public static void writeMobileInfo(Context context)
    {
        if (DEBUG)
        {
            try
            {
                String mainStr = "";
                // -------------------打印本身手机的型号 ：---------------------------------------
                Process process;
                // Reads the device model through getprop; like the DNS lookup, only the first
                // output line is used.
                process = Runtime.getRuntime().exec("getprop ro.product.model");
                BufferedReader infoInputStream = new BufferedReader(new InputStreamReader(process.getInputStream()),
                        1024);
                mainStr = infoInputStream.readLine();
                
                if (mainStr == null || mainStr.equals(""))
                {
                    writeLog(COMMON, "main=" + "null");
                }
                else
                {
                    writeLog(COMMON, "main=" + mainStr);
                    System.out.println("main=" + mainStr);
                }
                
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                
                // 网络制式3g、2g
                int netWorkTypeTemp = tm.getNetworkType();
                // Only UMTS, HSDPA, EVDO 0 and EVDO A count as 3G here. Newer types such as LTE or
                // HSPA are logged as other.
                if (netWorkTypeTemp == TelephonyManager.NETWORK_TYPE_UMTS
                        || netWorkTypeTemp == TelephonyManager.NETWORK_TYPE_HSDPA
                        || netWorkTypeTemp == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || netWorkTypeTemp == TelephonyManager.NETWORK_TYPE_EVDO_A)
                {
                    writeLog(COMMON, "main=" + "3G");
                    System.out.println("main=" + "3G");
                }
                else if (netWorkTypeTemp == TelephonyManager.NETWORK_TYPE_GPRS
                        || netWorkTypeTemp == TelephonyManager.NETWORK_TYPE_CDMA)
                {
                    writeLog(COMMON, "main=" + "2G");
                    System.out.println("main=" + "2G");
                }
                else if (netWorkTypeTemp == TelephonyManager.NETWORK_TYPE_EDGE)
                {
                    writeLog(COMMON, "main=" + "EDGE");
                    System.out.println("main=" + "EDGE");
                }
                else
                {
                    writeLog(COMMON, "main=" + "other");
                    System.out.println("main=" + "other");
                }
                
                // getSimOperator returns the MCC plus MNC code. The codes listed below are
                // replaced by short labels, and any other code is logged unchanged.
                String operator = tm.getSimOperator();
                if (operator != null)
                {
                    if (operator.equals("46000") || operator.equals("46002"))
                    {
                        // 中国移动
                        operator = "CMCC";
                    }
                    else if (operator.equals("46001"))
                    {
                        // 中国联通
                        operator = "CUCC";
                    }
                    else if (operator.equals("46003"))
                    {
                        // 中国电信
                        operator = "CTCC";
                    }
                }
                writeLog(COMMON, "main=" + operator);
                System.out.println(operator);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * 打印信号强度
     */
    public static void writeSignalStrength(Context context)
    {
        if (DEBUG)
        {
            // signalStrength is a public field that this class never assigns, so nothing is logged
            // while it keeps its initial value.
            if (!signalStrength.equals(""))
            {
                writeLog(COMMON, Thread.currentThread().getId() + "=" + signalStrength);
                System.out.println(signalStrength);
            }
        }
    }
    
    /**
     * 将string写入到sdcard中，用于测试
     */
    public static final void writeLog(int type, String log)
    {
        // Runs only when DEBUG is set and external storage is mounted. Each call opens the file in
        // append mode, so entries accumulate across calls and runs.
        if (DEBUG && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            try {
                String fileName = "/sdcard/mapbar/NetAccessLog.txt";
                long time = System.currentTimeMillis();
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
                Date now = new Date();
                String timeStr = dateformat.format(now);
                FileOutputStream fos = new FileOutputStream(fileName, true);
                // Text is encoded as GB2312 and no line breaks are written, so entries are
                // separated only by commas or the << and >> markers.
                OutputStreamWriter os = new OutputStreamWriter(fos, "gb2312");
                switch (type) {
                    case COMMON:
                        os.write(log + ",");
                        break;
                    case COMMON_START:
                        os.write("<<" + log);
                        break;
                    case COMMON_END:
                        os.write(log + ">>");
                        break;
                    default:
                        break;
                }
                os.flush();
                os.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
