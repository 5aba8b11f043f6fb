/*
 * Holds one SMS body and its receive time in milliseconds; a broadcast's multipart text is
 * collected into it by replacing the body.
 */
package com.ellaza.meldeza.launcher.sms;

public class SMSData {
    
    public long mdate;
    public String mbody;
    
    public SMSData() {
    }
    
    public SMSData(long date, String body) {
       mdate = date;
       mbody = body;
    }
    
    public long getDate() {
       return mdate;
    }
    
    public String getBody() {
       return mbody;
    }
    
    public void setDate(long date) {
       mdate = date;
    }
    
    public void setBody(String body) {
       mbody = body;
    }
}
