/*
 * Reacts to changes in the SMS inbox content provider by reading the newest message. If that
 * message is unread and not already reported, it marks it read and passes sender, contact name,
 * body and time to the listener. SetNeedSMSDataBaseRead switches reporting off and on. The
 * listener must be set before the first change arrives, since it is called without a null check.
 * Number shortening and name lookup follow the same steps as SMSBroadcastReceiver.
 */
package com.ellaza.meldeza.launcher.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.ellaza.meldeza.launcher.MainActivity;

public class SMSDataBaseObserver extends ContentObserver {
	private Context mContext;
	static public ContactUser mContactUser = null;
	private NewSMSListener mListener = null;
    /**
     * When false, onChange returns at once without querying the provider.
     */
    private boolean mReadSMSDataBase = true;
    /**
     * Date of the last reported message; a repeated notification whose newest row has this same
     * date is ignored.
     */
    private long predate=0;
    
	public SMSDataBaseObserver(final Context context, Handler handler) {
		super(handler);
		mContext = context;
    	mContactUser = ContactUser.getInstance(context);
	  }
	
    public void SetNewSMSListener(MainActivity listener) {
        mListener = listener;
    }
    
    public void SetNeedSMSDataBaseRead(boolean bNeedRead) {
            mReadSMSDataBase = bNeedRead;
    }

	@Override
	public void onChange(boolean selfChange) {
		if (!mReadSMSDataBase)
			return;

		Uri uri = Uri.parse("content://sms/inbox");
		// Sorted by date descending, so moveToFirst lands on the newest inbox row and only that
		// row is examined; older unread messages are never reported here.
		Cursor newinfo = mContext.getContentResolver().query(uri, new String[] { "_id", "address", "person", "body","date", "type", "read" }, null, null,"date desc");
		
		SMSData smsdata =null;
		String senderNumber = null;
		String senderNumber_reduce = null;
		String personname=null;
		String msgTxt=null;
		long curdate=0; 
		long receiveTime = 0;
		Integer read=0;
		Integer id=0;
		
		if (newinfo!=null && newinfo.moveToFirst()) {			
			read = newinfo.getInt(newinfo.getColumnIndex("read"));
			id = newinfo.getInt(newinfo.getColumnIndex("_id"));
			curdate = newinfo.getLong(newinfo.getColumnIndex("date"));
			
			if (read == 0 && predate != curdate) {
				senderNumber = newinfo.getString(newinfo.getColumnIndex("address"));
			    smsdata = new SMSData(newinfo.getLong(newinfo.getColumnIndex("date")), newinfo.getString(newinfo.getColumnIndex("body"))); 
        	
			    msgTxt = smsdata.getBody();
				receiveTime = smsdata.getDate();
				
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// Marking the row read makes a later notification for it fail the read == 0 test,
				// so the same message is not reported twice.
				mContext.getContentResolver().update(Uri.parse("content://sms/inbox"), values, " _id=?", new String[] { id + "" });

				if (senderNumber.contains("+86")) {
					senderNumber_reduce = senderNumber.substring(3);	
				}
				 
				personname = mContactUser.FindContactNameByNumber(senderNumber,senderNumber_reduce);
						
				boolean bNameExisted=false;		
				if (personname==null||personname=="") {
					bNameExisted=false;
					if (senderNumber_reduce != null) {
						mListener.onNewSMSResult(senderNumber_reduce, null, msgTxt, receiveTime, bNameExisted);
					} else {
						mListener.onNewSMSResult(senderNumber, null, msgTxt, receiveTime, bNameExisted);
					}					
				} else {
					bNameExisted=true;
					if (senderNumber_reduce != null) {
						mListener.onNewSMSResult(senderNumber_reduce, personname, msgTxt, receiveTime, bNameExisted);
					} else {
						mListener.onNewSMSResult(senderNumber, personname, msgTxt, receiveTime, bNameExisted);
					}
				}
				predate=curdate;
			}
		}
		if (newinfo != null) {
			newinfo.close();
		}
		
	}
}
