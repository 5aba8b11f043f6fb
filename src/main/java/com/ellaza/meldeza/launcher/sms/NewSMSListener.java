/*
 * Callback that receives one new SMS: sender, contact name, body and time.
 */
package com.ellaza.meldeza.launcher.sms;

public interface NewSMSListener {
    public void onNewSMSResult(String number, String name, String smsText, long recvDate, boolean bNameExisted);
}
