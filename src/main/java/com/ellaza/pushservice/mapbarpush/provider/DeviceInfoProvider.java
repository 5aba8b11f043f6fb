/*
 * Reads identifiers for the host app and device through the Context passed at construction. These
 * are the apiKey from manifest metadata with a default fallback, a GUID-based device ID without
 * dashes, the app's version code as text, and a brand-and-model string found by reflecting over
 * Build's fields. No state is kept besides the Context.
 */
package com.ellaza.pushservice.mapbarpush.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.lang.reflect.Field;

public class DeviceInfoProvider {

    private static final String LOGTAG = LogUtil.makeLogTag(DeviceInfoProvider.class);

    private Context mContext;

    public DeviceInfoProvider(Context context) {
        mContext = context;
    }

    public String getApiKey() {
        String apikey = "";
        // Any exception, such as a missing metadata bundle or a failed package lookup, falls back
        // to PushConfigs.DEFAULT_APIKEY. An absent or empty apiKey entry falls back to the same
        // default.
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            apikey = ai.metaData.getString("apiKey");
            if (TextUtils.isEmpty(apikey)) {
                apikey = PushConfigs.DEFAULT_APIKEY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            apikey = PushConfigs.DEFAULT_APIKEY;
        }
        return apikey;
    }

    public String getDeviceID() {
        // First use is recorded for this package before the GUID is read. Every dash is then
        // removed, so 1a2b-3c4d becomes 1a2b3c4d.
        boolean isFirstUsed = GUIDController.isFirstUsed(mContext, mContext.getPackageName());
        if (isFirstUsed) {
            GUIDController.firstUse(mContext, mContext.getPackageName());
        }
        String deviceId = GUIDController.getRandomGUID(mContext);
        deviceId = deviceId.replaceAll("-", "");
        LogUtil.d(LOGTAG, "getDeviceID()=" + deviceId);
        return deviceId;
    }

    public String getVersionCode() {
        PackageManager manager = mContext.getPackageManager();
        // Stays null if the package lookup fails, so callers can receive null instead of a version
        // string.
        String version = null;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    

    /**
     * 收集设备品牌和型号，找不到时返回空字符串
     */
    public String collectDeviceInfo() {
        String brand = "";
        String model = "";
        // 使用反射来收集设备信息.在Build类中包含各种设备信息,
        // 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
        Field[] fields = Build.class.getDeclaredFields();// 返回本类字段
        // The loop stops at the first field after which both BRAND and MODEL are non-empty and
        // joins them with one space. For example, brand "b" and model "m" give "b m".
        for (Field field : fields) {
            try {
                // 暴力反射,获取私有属性值
                field.setAccessible(true);
                if ("BRAND".equalsIgnoreCase(field.getName())) {
                    brand = field.get(null).toString();
                    System.out.println(brand);
                }
                if ("MODEL".equalsIgnoreCase(field.getName())) {
                    model = field.get(null).toString();
                    System.out.println(model);
                }
                if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(model)) {
                    return brand + " " + model;
                }
            } catch (Exception e) {
                LogUtil.e(LOGTAG, "an error occured when collect crash info", e);
            }
        }
        return "";
    }
}
