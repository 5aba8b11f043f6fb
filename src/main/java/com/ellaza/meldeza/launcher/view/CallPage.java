/*
 * Shows a page with five selectable text items and a return button. Tapping an item highlights it
 * and restores the other four to the shared colour state list. The return button and any key press
 * both go back through aif.showPrevious with no filter.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.meldeza.welink.gw.launcher.R;

public class CallPage extends BasePage implements View.OnClickListener {
	private Context context;
	private View view;
	private ActivityInterface aif;
	private ImageView iv;
	public CallPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.context = context;
		this.view = view;
		this.aif = aif;
		view.findViewById(R.id.btn_return).setOnClickListener(this);
		view.findViewById(R.id.tv_1).setOnClickListener(this);
		view.findViewById(R.id.tv_2).setOnClickListener(this);
		view.findViewById(R.id.tv_3).setOnClickListener(this);
		view.findViewById(R.id.tv_4).setOnClickListener(this);
		view.findViewById(R.id.tv_5).setOnClickListener(this);
		iv=(ImageView) view.findViewById(R.id.iv);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			aif.showPrevious(null);
			break;
		case R.id.tv_1:
			setTextColor(v);
			break;
		case R.id.tv_2:
			setTextColor(v);
			break;
		case R.id.tv_3:
			setTextColor(v);
			break;
		case R.id.tv_4:
			setTextColor(v);
			break;
		case R.id.tv_5:
			setTextColor(v);
			break;
		}
	}
	
	/**
	 * Resets all five items to the colour state list first, then gives only the tapped view the
	 * fixed highlight colour, so exactly one item is highlighted after each tap. The tapped view
	 * is cast to TextView without a check.
	 */
	private void setTextColor(View v){
		ColorStateList csl=context.getResources().getColorStateList(R.drawable.setting_text_color); 
		((TextView)view.findViewById(R.id.tv_1)).setTextColor(csl);
		((TextView)view.findViewById(R.id.tv_2)).setTextColor(csl);
		((TextView)view.findViewById(R.id.tv_3)).setTextColor(csl);
		((TextView)view.findViewById(R.id.tv_4)).setTextColor(csl);
		((TextView)view.findViewById(R.id.tv_5)).setTextColor(csl);
		((TextView)v).setTextColor(Color.parseColor("#31EBFA"));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code is handled the same way and the method returns true, so no key event
		// falls through to default handling while this page is shown.
		aif.showPrevious(null);
		return true;
	}
}
