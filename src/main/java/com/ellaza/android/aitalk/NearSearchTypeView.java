/*
 * Shows a popup grid of eight nearby-search categories, each drawn as a checkbox, and passes the
 * tapped category's label to MainPage.sendTypeToNavi. The constructor inflates the layout, sizes
 * the window from dimension resources, places it above the parent view and shows it at once, so
 * building one makes it visible. Single selection lives in the adapter's selectIndex list, which
 * both setAroundItemSelected and the checkbox listeners rewrite before refreshing the grid.
 * bNearSearchTypeViewShow is set true by showView and reset by the dismiss listener, and
 * getNearSearchTypeViewStatus reports it.
 */
package com.ellaza.android.aitalk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.ScreenLightChange;
import com.ellaza.meldeza.launcher.view.MainPage;
import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class NearSearchTypeView extends PopupWindow implements View.OnClickListener,View.OnTouchListener{
	private MyAdapter adapter;
	private MainPage mainPage;
	private Context context;
	/**
	 * The adapter's imgs array follows this same order and getCount uses types.length, so these
	 * arrays must keep matching lengths and order.
	 */
	public static final String[] types = { "加油站", "停车场", "宾馆住宿", "餐饮美食","医疗卫生", "4S店", "ATM", "卫生间" };
	public static final int[] icons = {
		R.drawable.ic_refueling_02,
		R.drawable.ic_parkinglot_02,
		R.drawable.ic_hotel_02,
		R.drawable.ic_eat_02,
		R.drawable.ic_hospital_02,
		R.drawable.ic_car_02,
		R.drawable.ic_bank_02,
		R.drawable.ic_toilet_02
	};
	private  ScreenLightChange mScreenLightChange = null;
	private Boolean bNearSearchTypeViewShow = false;
	/**
	 * The parent must already be laid out, because its screen position and width decide where the
	 * popup appears; the context must be a MainActivity because of the cast further down.
	 */
	public NearSearchTypeView(Context context,MainPage mainPage,View parent) {
		super(context);
		this.context = context;
		this.mainPage = mainPage;
		viewParent = parent;
		View layout = LinearLayout.inflate(context,R.layout.layout_neartype_view,null);
		setContentView(layout);
		int width = (int)context.getResources().getDimension(R.dimen.near_view_width);
		int height = (int)context.getResources().getDimension(R.dimen.near_view_height);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setAnimationStyle(2);
		// A background drawable is set so that the outside-touch setting takes effect and a tap
		// outside the popup dismisses it.
		setBackgroundDrawable(new ColorDrawable(0));
		GridView gv_type = (GridView) layout.findViewById(R.id.gv_type);
		adapter = new MyAdapter(context);
		gv_type.setAdapter(adapter);
		layout.findViewById(R.id.btn_ok).setOnClickListener(this);
		// Place the popup above the parent view
		int[] location = new int[2];
		viewParent.getLocationOnScreen(location);
		// x centres the popup over the parent and then shifts it 160 px left: a parent at x 400
		// and 200 wide with a 600 wide popup gives 400 - 200 - 160 = 40. y puts the popup's bottom
		// edge on the parent's top edge.
		locationX = location[0] - (width - parent.getWidth())/2 - 160;
		locationY = location[1] - height;
		showView();
		layout.setOnTouchListener(this);
		
		// Throws ClassCastException if the context is not a MainActivity.
		mScreenLightChange = ((MainActivity)context).mScreenLightChange;
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				bNearSearchTypeViewShow = false;
			}
		});
	}
	public int getCheckedPosition() {
		return checkedPosition;
	}
	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	private int checkedPosition = -1;

	/**
	 * Wraps only one step out of range, so callers can move with +1 and -1: 8 (the count) becomes
	 * 0 and -1 becomes 7, but 20 also becomes 0 and -5 becomes 7.
	 */
	public void setAroundItemSelected(int id) {
		if (id >= adapter.getCount()) {
			id = 0;
		} else if (id < 0) {
			id = adapter.getCount() - 1;
		}
		checkedPosition = id;

		// Clearing first keeps at most one selected position.
		adapter.selectIndex.clear();
		adapter.getSelectIndex().add(id);
		adapter.notifyDataSetChanged();
	}
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mLayout;
		public MyAdapter(Context context){
			mLayout = LayoutInflater.from(context);
			getSettings(context);
		}
		@Override
		public int getCount() {
			return types.length;
		}
		@Override
		public Object getItem(int position) {
			return types[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Every add in this class is preceded by clear, so the list holds zero or one position.
		 */
		private List<Integer> selectIndex = new ArrayList<Integer>(); 
		public List<Integer> getSelectIndex() {
			return selectIndex;
		}
		private final  int[] imgs = new int[] {
			R.drawable.checkbox_refueling,
			R.drawable.checkbox_parkinglot,
			R.drawable.checkbox_hotel,
			R.drawable.checkbox_eat,
			R.drawable.checkbox_hospital,
			R.drawable.checkbox_car,
			R.drawable.checkbox_pank,
			R.drawable.checkbox_toilet
		};
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the CheckBox stored in the tag instead of looking it up again.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mLayout.inflate(R.layout.layout_neartype_item,null);
				holder.cb_name = (CheckBox) convertView.findViewById(R.id.cb_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cb_name.setButtonDrawable(imgs[position]);
			// Listeners are replaced on every bind, so a recycled cell reports the position it
			// currently shows rather than the one it was created for.
			holder.cb_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						selectIndex.clear();
						selectIndex.add(position);
						notifyDataSetChanged();
					}
				}
			});
			// A tap fires both listeners: the check change updates the highlight and this click
			// sends the category label to navigation.
			holder.cb_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainPage.sendTypeToNavi(types[position]);	
					
				}
			});
			// A recycled cell keeps its old checked state, so it is reset from selectIndex on
			// every bind.
			if(selectIndex.contains(position)){
				holder.cb_name.setChecked(true);
			}else{
				holder.cb_name.setChecked(false);
			}
			return convertView;
		}
		class ViewHolder{
			CheckBox cb_name;
		}
	}
	
    private int locationX,locationY;
    private View viewParent = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			dismiss();
			break;
		}
	}
	
	public Boolean getNearSearchTypeViewStatus(){
		return bNearSearchTypeViewShow;
	}
	
	/**
	 * Reads "near_type_key" as two comma-separated ints; the default "0,1" yields {0, 1} and a
	 * stored "3,5" yields {3, 5}. A value with fewer than two parts throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
	 */
	public static int[] getSettings(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString("near_type_key", "" + "0" + "," + 1);
		String[] parts = value.split(",");
		int[] ids = new int[2];
		ids[0] = Integer.parseInt(parts[0]);
		ids[1] = Integer.parseInt(parts[1]);
		return ids;
	}
	/**
	 * Stores the string in the same "a,b" form that getSettings parses; commit writes
	 * synchronously.
	 */
	private void setSettings(Context context,String string) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("near_type_key", string);
		edit.commit() ;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * Uses the coordinates worked out in the constructor; with NO_GRAVITY they are taken as
	 * offsets from the screen's top-left corner.
	 */
	public void showView() {
        showAtLocation(viewParent, Gravity.NO_GRAVITY, this.locationX, this.locationY);
        bNearSearchTypeViewShow = true;
    }
}
