/*
 * Plain data holder describing one text to speak, passed to AitalkManager.play. Of its fields,
 * that class reads only text, forceFlag and showinfo; the rest are stored and returned unchanged.
 * Strings default to empty, flag and discernIndex to -1, and showinfo to null.
 */
package com.ellaza.meldeza.launcher.service;

import com.ellaza.meldeza.launcher.sms.SMSDialog;

public class PlayTextInfo {

    /**
     * Spoken text; AitalkManager also uses its length when showing the dialog.
     */
    private String text = "";
    private boolean responseFlag = false;
    private String action = "";
    private int flag = -1;
    private boolean isDiscern = false;
    private int discernIndex = -1;
    private String discernText;
    private int type;
    /**
     * When true, play discards everything queued and speaks this text at once; when false it waits
     * its turn.
     */
    private boolean forceFlag = false;
    private String uuid = "";
    /**
     * When set, this text is spoken only if the dialog described here can be shown; otherwise it
     * is skipped.
     */
    private SMSDialog showinfo = null;
    
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isResponseFlag() {
        return responseFlag;
    }

    public void setResponseFlag(boolean responseFlag) {
        this.responseFlag = responseFlag;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isDiscern() {
        return isDiscern;
    }

    public void setDiscern(boolean isDiscern) {
        this.isDiscern = isDiscern;
    }

    public int getDiscernIndex() {
        return discernIndex;
    }

    public void setDiscernIndex(int discernIndex) {
        this.discernIndex = discernIndex;
    }

    public String getDiscernText() {
        return discernText;
    }

    public void setDiscernText(String discernText) {
        this.discernText = discernText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getForceFlag() {
        return forceFlag;
    }

    public void setForceFlag(boolean forceFlag) {
        this.forceFlag = forceFlag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

	public void setShowInfo(SMSDialog showinfo) {
		this.showinfo = showinfo;
	}
	
	public SMSDialog getShowInfo() {
		return showinfo;
	}
}
