/*
 * Decides whether the device is authorized and which packages it may use. Depending on the
 * configured mode it tries, in order, a stored encrypted license, an activation file handed to
 * License, a preset applist copied from assets, and an online request. Successful paths go through
 * parseAuthResponse, which sets lastState and lastErrCode and passes the allowed packages to
 * AuthCallback.onAuthApps. notifyResult then sends the outcome as a DeviceIdentity auth message.
 * Asynchronous results arrive either on the Handler built in the constructor, for activation, or
 * in the HttpHandler listener, for online requests. Both write the same fields. triggerHandler 0
 * marks a request whose outcome must be reported; 1 marks the silent daily refresh.
 */
package com.meldeza.android.welink.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.license.License;
import com.ellaza.license.LicenseParams;
import com.ellaza.license.LicenseRightNew;
import com.ellaza.tool.MBDecrypt;
import com.meldeza.android.welink.model.DeviceVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WelinkAuthorizer {

    private Context context;
    private AuthCallback callback;
    private String macAddress;
    /**
     * The mode used for the current authorize call. It is copied from configuredMode at the start
     * of that call, so setMode affects only the next authorize.
     */
    private int authMode;
    private String authUrl = "http://192.168.85.64:8082/getEncryptedAuthsV2.do?platform=android&mac=";
    private int configuredMode = WelinkCode.WELINK_AUTH_OFFLINE_ONLINE;
    /**
     * lastState and lastErrCode hold the latest outcome. A state of 1 with an error of 0 is the
     * only combination reported as authorized.
     */
    private int lastState = WelinkCode.STATUS_NONE;
    private int lastErrCode = WelinkCode.ERROR_CODE_NOROOT;
    /**
     * True while a License activation is pending on the handler. authorize then skips its own
     * success report, and the handler reports later.
     */
    private boolean activated = false;
    private int errorCode = WelinkCode.ERROR_CODE_NONE;
    private String errorMessage = "";
    private boolean busy = false;
    private Handler handler;
    private String extraInfo = "";
    private String appName = "welink";
    /**
     * Kept between requests. A non-200 code outside 4000, 5000 and 6000 reuses whatever text the
     * previous failure left here.
     */
    private String errorCodeText = "";
    private AppConfig storage;
    /**
     * responseReceived and timedOut coordinate the 15-second timer with the network callback.
     * Whichever side runs second sees the flag set by the first.
     */
    private boolean responseReceived = false;
    private boolean timedOut = false;

    /*
     * Authorize device mode:
     * WELINK_AUTH_OFFLINE_ONLINE: offline first, then online(default)
     * WELINK_AUTH_ONLINE: online
     * WELINK_AUTH_OFFLINE: offline
     */
    void setMode(int mode) {
        configuredMode = mode;
    }

    /*
     * reset authorize
     */
    void reset() {
        lastState = WelinkCode.STATUS_NONE;
        lastErrCode = WelinkCode.ERROR_CODE_NOROOT;
        activated = false;
    }

    private String licensePath() {
        return AppConfig.getAppPath() + File.separator + AppConfig.getLicenseFileName();
    }

    final void authorize(DeviceVersion device) {
        // Colons are stripped, so a 17-character colon-separated MAC becomes 12 characters. That
        // is the form compared with the license id in parseAuthResponse.
        macAddress = device.getMac().replaceAll(":", "");
        if (TextUtils.isEmpty(macAddress)) {
            notifyResult(0, 1, "L007", 400);
            return;
        }
        authMode = configuredMode;

        log("Authorize: mode=" + authMode);
        if (authMode == WelinkCode.WELINK_AUTH_OFFLINE_ONLINE || authMode == WelinkCode.WELINK_AUTH_OFFLINE) {
            log("Check local license.");
            String macAddrString = macAddress;
            boolean authSucc = false;
            // A valid stored license wins at once. The daily check may then refresh the license in
            // the background, without a report.
            if (loadLocalLicense()) {
                log("Authorize: doOfflineAuthorize - license exists.");
                authSucc = true;
                checkLicenseDaily();
            } else {
                log("Check local activation.");
                File actL = new File(AppConfig.getAppPath() + File.separator
                        + AppConfig.getActivationFileName());
                // The activation file alone counts as success here. The real result comes later
                // through the handler, once License finishes.
                if (actL.exists() && actL.isFile()) {
                    activated = true;
                    authSucc = true;
                    log("Authorize: doOfflineAuthorize - activation exists.");
                    LicenseParams lic = new LicenseParams();
                    lic.appName = appName;
                    lic.appPath = AppConfig.getAppPath();
                    lic.id = macAddrString;
                    lic.handler = handler;
                    lic.key = "YOUR_LICENSE_KEY";
                    // License receives handler. Its outcome arrives as a Message handled in the
                    // constructor, which calls notifyResult itself.
                    License.init(context, lic);
                } else {
                    log("Check preset applist.");
                    if (loadPresetApplist()) {
                        log("Authorize: doOfflineAuthorize - preset applist exists.");
                        authSucc = true;
                    }
                }
            }
            // Success is reported now only when no activation is pending. In pure offline mode,
            // failure reports the stored lastState and lastErrCode. The combined mode falls
            // through to the online request.
            if (authSucc) {
                if (!activated) {
                    notifyResult(1, 0, "", 0);
                }
                return;
            } else {
                if (authMode == WelinkCode.WELINK_AUTH_OFFLINE) {
                    notifyResult(lastState, lastErrCode, "", 0);
                    return;
                }
            }
        }
        onlineAuthorize();
    }

    private String buildAuthUrl(String macAddress) {
        return AppConfig.getAuthUrlPrefix() + macAddress;
    }

    private void onlineAuthorize() {
        // Without a network connection, error 5 is reported and no timer or request is started.
        if (!CommonUtils.isNetworkConnected(context)) {
            notifyResult(0, 5, "", 0);
            return;
        }
        String url = buildAuthUrl(macAddress);
        log("在线授权[" + activated + "]:" + url);
        // report a timeout when no response has arrived within 15 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A timeout reports error 1 with L002 and code 2000. If the response still
                // arrives, onResponse sees timedOut, clears it and drops that response.
                if (!responseReceived) {
                    timedOut = true;
                    notifyResult(0, 1, "L002", 2000);
                }
            }
        }, 15000);
        requestAuth(url, 0);
    }

    private void checkLicenseDaily() {
        log("Check license time.");
        if (hasLicenseFile()) {
            try {
                File lic = new File(licensePath());
                long lastModified = lic.lastModified();
                Date date = new Date(lastModified);
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                String lastDay = dateformat.format(date);
                SimpleDateFormat sdateformat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                String now = sdateformat.format(new Date());
                int iNow = Integer.parseInt(now);
                int lastMon = Integer.parseInt(lastDay);
                // Both the license file's modification time and today are formatted as yyyyMMdd
                // and parsed to int. Any change of calendar day, in either direction, triggers a
                // refresh when online.
                if (iNow != lastMon && CommonUtils.isNetworkConnected(context)) {
                    String url = buildAuthUrl(macAddress);
                    log("每天更新:" + url);
                    // triggerHandler 1 makes the refresh silent. A new license is saved, but
                    // neither success nor failure calls notifyResult.
                    requestAuth(url, 1);
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * parse auth response: stores state and error code and passes the
     * authorized packages to the callback
     */
    private boolean parseAuthResponse(String response, boolean localFile) {
        // Defaults mean a parse failure yields state 0 and error 1. Error 2 means expired and 4
        // means the id does not match the MAC.
        int state = 0;
        int errCode = 1;
        boolean valid = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int authEnd = jsonObject.getInt("auth_end");
            SimpleDateFormat sdateformat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
            String now = sdateformat.format(new Date());
            int iNow = Integer.parseInt(now);
            boolean matchSucc = false;
            boolean expired = false;
            String idFetch = jsonObject.getString("id");
            // yyyyMMdd integers sort the same way as calendar days. A license is still valid on
            // the day equal to auth_end and expires the day after.
            if (iNow > authEnd) {
                expired = true;
            } else {
                // Only a license stored on the device must carry this device's MAC as id. Online
                // and preset data skip the id check.
                if (localFile) {
                    matchSucc = idFetch.equals(macAddress);
                } else {
                    matchSucc = true;
                }
            }
            if (!expired) {
                if (matchSucc) {
                    state = 1;
                    errCode = 0;
                    valid = true;
                    try {
                        ArrayList<String> appList = new ArrayList<String>();
                        JSONArray array = jsonObject.getJSONArray("auths");
                        for (int i = 0; i < array.length(); i++) {
                            appList.add(array.optJSONObject(i).getString("package_name").toString());
                        }
                        // These two packages are always appended to a valid list, even when auths
                        // is empty. A failure while reading auths leaves the state valid but skips
                        // onAuthApps.
                        appList.add("com.navinfo.evzhuangjiawedrive");
                        appList.add("com.ellaza.android.mapbarmap");
                        callback.onAuthApps(appList);
                    } catch (Exception e) {
                    }
                } else {
                    // id does not match the device
                    errCode = 4;
                }
            } else {
                // license expired
                errCode = 2;
            }
        } catch (Exception e) {
        }

        // The outcome is stored even on failure, so a later notifyResult or onConnected reports
        // this parse result.
        lastState = state;
        lastErrCode = errCode;
        log("state=" + state + ",errCode=" + errCode);
        return valid;
    }

    /**
     * On code 200, the result string is saved through MBDecrypt.save, replacing any old license,
     * and save's return value is passed back. Every other code deletes the stored license and
     * returns false.
     */
    private boolean handleOnlineResponse(String response, int triggerHandler) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                String license = jsonObject.getString("result");

                String licPath = licensePath();
                File file = new File(licPath);
                File parent = file.getParentFile();
                if (!parent.exists() || !parent.isDirectory()) {
                    parent.mkdirs();
                }
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                return MBDecrypt.save(licPath, license);
            } else {
                String licPath = licensePath();
                File file = new File(licPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // Only a reportable request maps the server code to error text. Example: code 5000
                // gives L004, and notifyResult sends L004 with error code 5000.
                if (triggerHandler == 0) {
                    switch (code) {
                        case 4000:
                            errorCodeText = "L003";
                            break;
                        case 5000:
                            errorCodeText = "L004";
                            break;
                        case 6000:
                            errorCodeText = "L005";
                            break;
                    }

                    // lastErrCode 2 is the expiry code set by parseAuthResponse, and it equals
                    // ERROR_CODE_NODEVICE. The error text is blanked in that case.
                    if (lastErrCode == WelinkCode.ERROR_CODE_NODEVICE) {
                        errorCodeText = "";
                    }
                    notifyResult(lastState, lastErrCode, errorCodeText, code);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Stores the outcome even when the callback refuses reports now, so onConnected can send it
     * later.
     */
    private void notifyResult(int state, int err, String errCodeText, int errorCode) {
        lastState = state;
        lastErrCode = err;
        this.errorCode = errorCode;
        errorMessage = errCodeText;
        if (callback.canReportAuthResult()) {
            if (state == 1 && err == 0) {
                callback.setAuthorized(true);
            } else {
                callback.setAuthorized(false);
            }
            log("[1]开始连接到授权完成耗时：" + (System.currentTimeMillis() - callback.getConnectStartTime()));
            callback.sendMessage(DeviceIdentity.buildAuthMessage(callback.getDevice(), lastState, lastErrCode, true, errorMessage,
                    this.errorCode));
        }
    }

    @SuppressLint("HandlerLeak")
    public WelinkAuthorizer(Context context, AuthCallback callback) {
        // Receives License activation results. what 0 means activation finished; any other value
        // means it failed.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        log("activation succ 0.");
                        activated = false;
                        LicenseRightNew right = new LicenseRightNew();
                        // A valid license is needed at every step here: rights fetched,
                        // auto-activation done, and the saved license parsed. Only then is success
                        // reported and the daily check started.
                        if (0 != License.getRightNew(right)) {
                            log("activation succ 1.");
                            if (License.autoActivateNew()) {
                                log("activation succ 2.");
                                if (loadLocalLicense()) {
                                    log("activation succ 3.");
                                    notifyResult(1, 0, "", 0);
                                    checkLicenseDaily();
                                    License.cleanup();
                                    return;
                                }
                            }
                        }
                        log("activation succ 4.");
                        License.cleanup();
                        break;
                    }
                    default: {
                        log("activation succ 5.");
                        activated = false;
                        break;
                    }
                }
                // activation gave no valid license: try the preset applist, then online authorization
                lastState = 0;
                // Error 4, ERROR_CODE_APPOINT_VERSION, is what gets reported if neither the preset
                // applist nor an online request follows.
                lastErrCode = WelinkCode.ERROR_CODE_APPOINT_VERSION;
                if (loadPresetApplist()) {
                    notifyResult(1, 0, "", 0);
                } else if (configuredMode == WelinkCode.WELINK_AUTH_OFFLINE_ONLINE) {
                    onlineAuthorize();
                } else {
                    notifyResult(lastState, lastErrCode, "", 0);
                }
            }
        };

        this.context = context;
        this.callback = callback;
        this.storage = AppConfig.getInstance(context);
        this.responseReceived = false;
        this.timedOut = false;
    }

    public final void log(String s) {
        if (callback != null)
            callback.onLog(s + "\n");
    }

    /**
     * Same effect as reset(). It returns the stored outcome to none and no-root, and clears a
     * pending activation.
     */
    void resetState() {
        lastState = WelinkCode.STATUS_NONE;
        lastErrCode = WelinkCode.ERROR_CODE_NOROOT;
        activated = false;
    }

    /**
     * On connection, resends the stored outcome with empty text and code 0, so a result reached
     * before the callback could report is not lost.
     */
    final void onConnected() {
        if (callback.canReportOnConnect()) {
            if (lastState == 1 && lastErrCode == 0) {
                callback.setAuthorized(true);
            } else {
                callback.setAuthorized(false);
            }
            log("[0]开始连接到授权完成耗时：" + (System.currentTimeMillis() - callback.getConnectStartTime()));
            callback.sendMessage(DeviceIdentity.buildAuthMessage(callback.getDevice(), lastState, lastErrCode, true, "",
                    0));
        }
    }

    /**
     * Sends a gzip POST. triggerHandler 0 reports both success and failure through notifyResult; 1
     * reports nothing.
     */
    private void requestAuth(String url, final int triggerHandler) {
        MyHttpHandler handler = new MyHttpHandler(context);
        handler.setRequest(url, HttpHandler.HttpRequestType.POST);
        handler.setGzip(true);
        handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            @Override
            public void onResponse(int status, String desc, byte[] data) {
                log("Net: " + status + "," + desc);
                if (timedOut) {
                    timedOut = false;
                    return;
                }
                responseReceived = true;
                // Any HTTP status other than 200 skips parsing and goes to the failure report
                // below.
                if (status == 200) {

                    String json = "";
                    if (data == null) {
                        json = "";
                    } else {
                        try {
                            json = new String(data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                    }

                    // False covers every non-200 server code, which has already been reported
                    // there. It also covers a failed save; neither case reaches the report below.
                    if (!handleOnlineResponse(json, triggerHandler)) {
                        return;
                    }
                    // The saved license must also pass parseAuthResponse, including the MAC id
                    // check. Otherwise it is deleted inside loadLocalLicense and failure is
                    // reported below.
                    if (loadLocalLicense()) {
                        if (triggerHandler == 0) {
                            notifyResult(1, 0, "", 0);
                        }
                        return;
                    }
                }

                if (triggerHandler == 0) {
                    if (lastErrCode == WelinkCode.ERROR_CODE_NODEVICE) {
                        errorCodeText = "";
                    } else {
                        errorCodeText = "";
                        // Example: HTTP status 404 is sent as error text "404" with error code
                        // 404, together with the stored state and error.
                        errorCodeText += status;
                    }
                    notifyResult(lastState, lastErrCode, "" + errorCodeText, status);
                }
            }
        });
        handler.execute();
    }

    /**
     * An empty decryption or a failed parse deletes the license file. The next authorize then goes
     * on to activation, preset or online.
     */
    private boolean loadLocalLicense() {
        if (hasLicenseFile()) {
            String lic = MBDecrypt.load(licensePath());
            if (TextUtils.isEmpty(lic)) {
                File file = new File(licensePath());
                file.delete();
            } else {
                if (parseAuthResponse(lic, true)) {
                    return true;
                } else {
                    File file = new File(licensePath());
                    file.delete();
                }
            }
        }
        return false;
    }

    private boolean loadPresetApplist() {
        try {
            String applistJson = "";
            // The asset is copied over the file in the app's files directory and then read back
            // through MBDecrypt.load. Any I/O or parse exception makes this return false.
            String appListPath = context.getFilesDir() + File.separator + AppConfig.getPresetApplistFileName();
            File file = new File(appListPath);
            if (!file.exists() && file.isFile()) {

            } else {
                file.createNewFile();
                InputStream in = context.getAssets().open(AppConfig.getPresetApplistFileName());
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(buffer);
                fos.flush();
                in.close();
                fos.close();
            }
            applistJson = MBDecrypt.load(appListPath);
            // Parsed with localFile false, so the preset list is not tied to this device's MAC and
            // only auth_end limits it.
            return parseAuthResponse(applistJson, false);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Only a regular file at licensePath counts. A directory at that path reads as no license.
     */
    private boolean hasLicenseFile() {
        File lic = new File(licensePath());
        return lic.exists() && lic.isFile();
    }
}
