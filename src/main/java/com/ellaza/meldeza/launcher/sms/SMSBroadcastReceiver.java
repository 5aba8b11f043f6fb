/*
 * Turns an incoming SMS broadcast into one listener callback. RetrieveMessages groups the
 * broadcast's PDUs by sender address and joins the parts of a multipart message into one body.
 * onReceive takes only the first sender entry, shortens a number containing +86, and looks up a
 * contact name through the shared ContactUser. It then reports the result to the registered
 * listener. SetNewSMSListener must be called before any broadcast arrives, because onReceive casts
 * and calls the listener without a null check.
 */
package com.ellaza.meldeza.launcher.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ellaza.meldeza.launcher.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so each new receiver replaces the instance seen by every receiver and by nothing
     * else in this class.
     */
    static public ContactUser mContactUser = null;
    private NewSMSListener mListener = null;

	public SMSBroadcastReceiver(Context context) {
    	mContactUser = ContactUser.getInstance(context);
	}
	
    /**
     * Has to be a MainActivity, since onReceive casts the listener back to it to call
     * CancelSMSDatabaseObserver.
     */
    public void SetNewSMSListener(MainActivity listener) {
        mListener = listener;
    }

	public void onReceive(Context context, Intent intent) {
		Map<String, SMSData> msg = RetrieveMessages(intent);
		((MainActivity) mListener).CancelSMSDatabaseObserver();

		if (msg != null) {
			String senderNumber_reduce = null;
			String msgTxt = null;
			long receiveTime = 0;
			
			// only the first sender is reported
			for (Map.Entry<String, SMSData> entry : msg.entrySet()) {
				String senderNumber = entry.getKey();
				SMSData smsdata = entry.getValue();
				msgTxt = smsdata.getBody();
				receiveTime = smsdata.getDate();
				
				// For example +8613800000000 becomes 13800000000. That shorter number is passed to
				// the contact lookup along with the full one and is reported instead of the full
				// address.
				if (senderNumber.contains("+86")) {
					senderNumber_reduce = senderNumber.substring(3);	
				}
				
				String person=mContactUser.FindContactNameByNumber(senderNumber,senderNumber_reduce);
				
				boolean bNameExisted=false;		
				// An unmatched number is reported with a null name and bNameExisted false; a match
				// passes the name and true.
				if (person==null||person=="") {
					bNameExisted=false;
					if (senderNumber_reduce != null) {
						mListener.onNewSMSResult(senderNumber_reduce, null, msgTxt, receiveTime, bNameExisted);
					} else {
						mListener.onNewSMSResult(senderNumber, null, msgTxt, receiveTime, bNameExisted);
					}					
				} else {
					bNameExisted=true;
					if (senderNumber_reduce != null) {
						mListener.onNewSMSResult(senderNumber_reduce, person, msgTxt, receiveTime, bNameExisted);
					} else {
						mListener.onNewSMSResult(senderNumber, person, msgTxt, receiveTime, bNameExisted);
					}
				}
				senderNumber_reduce = null;
				// When one broadcast carries several senders, HashMap iteration order decides
				// which one counts as first, and the rest are dropped.
				break;
			}
		}	     
		
	}

	/**
	 * Returns null when the intent has no pdus extra. A zero-length pdus array gives an empty map,
	 * and onReceive then reports nothing.
	 */
	private static Map<String, SMSData> RetrieveMessages(Intent intent) {
		Map<String,SMSData> msg = null;
		SmsMessage[] msgs=null;
		
		Bundle bundle = intent.getExtras();
		if (bundle!=null && bundle.containsKey("pdus")) {
			Object[] pdus = (Object[]) bundle.get("pdus");
			
			if (pdus != null) {
				int nbrOfpdus=pdus.length;
				msg = new HashMap<String,SMSData>(nbrOfpdus);
				msgs= new SmsMessage[nbrOfpdus];
				
				// There can be multiple SMS from multiple senders, there can be a maximum of nbrOfpdus different senders
				// However, send long SMS of same sender in one msg
				for (int i=0; i<nbrOfpdus; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
								
					String originatinAddress = msgs[i].getOriginatingAddress();
					
					// Check if index with number exists					
					if (!msg.containsKey(originatinAddress)) {
					    // Index with number doesn't exist 
					    // Save string into associative array with sender number as index
						long receiveTime = msgs[i].getTimestampMillis();						
						SMSData smsdata = new SMSData(receiveTime, msgs[i].getMessageBody());
						msg.put(msgs[i].getOriginatingAddress(), smsdata);
					}
					else { 
					   // Number has been there, add content but consider that						 
					   // msg.get(originatinAddress) already contains the text of previous pdus 
					   // so just add the current pdu's sms
					   SMSData smsdata = msg.get(originatinAddress);
					   String msgString = smsdata.getBody() + msgs[i].getMessageBody();
					   smsdata.setBody(msgString);
					   msg.put(originatinAddress, smsdata);
					}
				}
			}
		}
		
		return msg;	
	}
}
