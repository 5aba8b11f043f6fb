/*
 * Makes sure the push service is running for each system broadcast it receives, and keeps the
 * stored app list in step with package changes. A removal updates the package's row in PushAppDao.
 * An addition is matched against the packageArr and apikeyArr lists in the raw intercept
 * properties file and saved when it is listed. Both cases then broadcast APPLIST so that
 * CommandReceiver resends the list.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * 接收开机、网络变化、充电状态变化以及应用安装和卸载的广播
 */
public class MapbarPushServiceReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(MapbarPushServiceReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        LogUtil.d(LOGTAG, "======="+action);
        // Every branch first starts the service named by PushConfigs.PUSH_SERVICE_NAME; an
        // unrecognized action does nothing.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 开机启动完成
            startPushService(context);
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) { // 网络状态变化
            startPushService(context);
        } else if(action.equals(Intent.ACTION_POWER_CONNECTED)){
            //充电连接
            startPushService(context);
        } else if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
            //断开充电，
            startPushService(context);
        } else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
            //程序卸载时
            LogUtil.d(LOGTAG, "应用被卸载了=======");
            startPushService(context);
            String packageUri = intent.getDataString();
            // 去掉 "package:" 前缀
            String packageName = packageUri.substring(8, packageUri.length());
            System.out.println("卸载了:"+packageName+"包名的程序");
            PushAppDao mPushAppDao = PushAppDao.getInstance(context);
            // For the removed package, an empty device ID, an empty version, status 2 and false
            // are passed; PushAppDao decides what these values mean.
            mPushAppDao.updateAppInfo("", packageName, "",2 ,false);
            
            Intent broadCastService = new Intent();
            broadCastService.setAction("com.ellaza.android.pushservice.action.APPLIST");
            context.sendBroadcast(broadCastService);
            
            
        } else if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
            LogUtil.d(LOGTAG, "应用安装了=======");
            startPushService(context);
            //程序安装时
            String packageUri = intent.getDataString();
            // 去掉 "package:" 前缀
            String packageName = packageUri.substring(8, packageUri.length());
            System.out.println("安装了:"+packageName+"包名的程序");
            //在这里要判断是否安装了配置文件里的程序，如果是，要通知Service端，进行上传
            Properties props = new Properties();
            // If the resource is missing or cannot be read, the error is logged and props stays
            // empty. Both lists then default to empty strings, which no real package name matches.
            try {
                int R_raw_intercept =  context.getResources().getIdentifier("intercept","raw", context.getPackageName());
                InputStream in = context.getResources().openRawResource(R_raw_intercept);
                props.load(in);
            } catch (Exception e) {
                LogUtil.e(LOGTAG, "Could not find the properties file.", e);
            }
            String myPackageArr = props.getProperty("packageArr", "");
            String myApikeyArr = props.getProperty("apikeyArr", "");
            
            // The two comma-separated lists are paired by position. For example, packageArr "a,b"
            // with apikeyArr "k1,k2" gives package b the key k2, so apikeyArr needs at least as
            // many entries as packageArr.
            String[] packageArr = myPackageArr.split(",");
            String[] apikeyArr = myApikeyArr.split(",");
            
            if(packageArr.length!=0){
                for (int i = 0; i < packageArr.length; i++) {
                    if(packageName.equals(packageArr[i])){
                        //相同,可以做资源上传的处理， 有apikey,和packageName
                        saveInfo(context, packageName, apikeyArr[i]);
                        
                        // APPLIST is broadcast once for each matching entry, so a package listed
                        // twice is saved twice and triggers two broadcasts.
                        Intent broadCastService = new Intent();
                        broadCastService.setAction("com.ellaza.android.pushservice.action.APPLIST");
                        context.sendBroadcast(broadCastService);
                    }
                }
            }
            
        }
    }
    
    /**
     * Looks up the installed package's version name and inserts it into PushAppDao with status 1.
     * The device ID comes from the push preferences and is empty if it was never stored.
     */
    private void saveInfo(Context context,String packageName,String apikey){
        
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo pf = null;
        try {
            pf = mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final SharedPreferences sp = context.getSharedPreferences("mapbarpush_preferences",
                Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceId", "");
        PushAppDao mPushAppDao = PushAppDao.getInstance(context);
        mPushAppDao.insertAppinfo(deviceId, apikey,packageName ,pf.versionName, 1);
        
    }

    private void startPushService(Context context) {
        ServiceUtil.startPushService(PushConfigs.PUSH_SERVICE_NAME, context);
    }
}
