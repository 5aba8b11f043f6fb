/*
 * Builds a grid of province abbreviations as a full-width dropdown popup and shows it under the
 * anchor as soon as it is constructed. When an entry is tapped, it reports that entry to the
 * caller's handler and then dismisses itself.
 */
package com.ellaza.android.setting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.meldeza.welink.gw.launcher.R;

/**
 * Popup under the anchor listing the provinces' plate prefixes. It shows itself; a pick is sent
 * to the handler as what 1 with the prefix as obj, and closes the popup.
 */
public class ProvinceSelView extends PopupWindow {

	/**
	 * 31 entries. The grid position of a tapped item indexes straight into this array, so the
	 * adapter and the click listener must keep using the same array.
	 */
	public static final String[] provinces = { "京", "津", "沪", "渝", "冀", "豫",
			"云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘",
			"晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };

	public ProvinceSelView(Context context, View anchor, final Handler handler) {
		super(context);
		GridView grid = (GridView) View.inflate(context,
				R.layout.layout_setting_provincesel, null);
		grid.setAdapter(new ArrayAdapter<String>(context,
				R.layout.layout_setting_province_item,
				R.id.tv_province_item_name, provinces));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				handler.obtainMessage(1, provinces[position]).sendToTarget();
				dismiss();
			}
		});
		setContentView(grid);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a transparent ColorDrawable background lets a
		// touch outside the popup, or the back key, dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		showAsDropDown(anchor);
	}
}
