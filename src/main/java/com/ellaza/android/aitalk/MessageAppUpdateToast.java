/*
 * Shows a one-off app-update notice as a dialog that closes from its back button or on its own ten
 * seconds after show. The layout is inflated only in onCreate, so updateMessage, which finds and
 * wires the back button, works only once the dialog has been created, for instance after show.
 * Every close, by button or by timer, goes through dismiss, which clears
 * AppUpdateController.isShowAppToast.
 */
package com.ellaza.android.aitalk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ellaza.meldeza.launcher.control.AppUpdateController;
import com.meldeza.welink.gw.launcher.R;

public class MessageAppUpdateToast extends AlertDialog{
	private Context mContext;	
	private View convertView=null;	
	private Handler return_handler;
	public MessageAppUpdateToast(Context context) {
		super(context);
		mContext=context;
		return_handler= new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_message_update_view_single, null);
		setContentView(convertView);
	}
	/**
	 * Throws if called before onCreate, since convertView is still null then.
	 */
	public View updateMessage() {			
		ViewHolder holder = new ViewHolder();	
		holder.msg_back_btn = (Button)convertView.findViewById(R.id.btn_back_btn);
		holder.msg_back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();			
			}			
			});
		return convertView;
	}	
	@Override
	public void dismiss() {
		super.dismiss();
		AppUpdateController.isShowAppToast=false;		
	}
	@Override
	public void show() {
		super.show();
		messageDialogStartSleepTask();
	}	
	private void messageDialogStartSleepTask() {
		int delayTime = 10*1000;			
		// Removing the pending task first makes a repeated show restart the countdown rather than
		// queue a second dismiss.
		return_handler.removeCallbacks(messageDialogSleepWindowTask);				
		return_handler.postDelayed(messageDialogSleepWindowTask, delayTime );		
	}	
	Runnable messageDialogSleepWindowTask = new Runnable() {			
		@Override
		public void run() {
			dismiss();
		}
	};	
	static class ViewHolder {
		Button msg_back_btn;	
	}
	
}
