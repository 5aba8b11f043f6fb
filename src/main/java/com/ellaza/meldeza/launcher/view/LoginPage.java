/*
 * Collects a user name and password and, once both are non-empty, hides the soft keyboard and
 * returns to the previous page with a FilterObj carrying flag 2 and action 0. The return button
 * hides the keyboard and goes back without a filter. The entered text itself is not passed on.
 */
package com.ellaza.meldeza.launcher.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.meldeza.welink.gw.launcher.R;

public class LoginPage extends BasePage implements View.OnClickListener {
	private Context context;
	private View view;
	private ActivityInterface aif;
	public LoginPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		view.findViewById(R.id.btn_return).setOnClickListener(this);
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			hideSoftKeyword();
			aif.showPrevious(null);
			break;
		case R.id.btn_login:
			// Only an empty string is rejected; text made only of spaces has a length above zero
			// and passes. Each failed check shows one dialog and returns, so the password is
			// checked only once the name is filled in.
			if(((EditText)view.findViewById(R.id.et_username)).getText().toString().length()==0){
				new AlertDialog.Builder(context)
				.setMessage("请输入手机号或昵称")
						.setPositiveButton("确定", null).show();
				return;
			}
			if(((EditText)view.findViewById(R.id.et_password)).getText().toString().length()==0){
				new AlertDialog.Builder(context)
				.setMessage("请输入密码")
						.setPositiveButton("确定", null).show();
				return;
			}
			
			hideSoftKeyword();
			FilterObj f=new FilterObj();
			f.setFlag(2);
			f.setAction(0);
			aif.showPrevious(f);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		aif.showPrevious(null);
		return true;
	}
	/**
	 * Uses the page view's window token, so it closes any soft keyboard open for that window.
	 */
	private void hideSoftKeyword() {
		InputMethodManager im = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
		im.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}
}
