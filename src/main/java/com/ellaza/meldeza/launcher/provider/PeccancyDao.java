/*
 * Reads and writes the peccancy_city table of the app database obtained from
 * AppSQLiteHelper.getInstance. It can add one city row per call, clear the whole table, or read
 * back all usable cities of one province. A single instance is shared process-wide and keeps only
 * the Context it was first created with.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaza.meldeza.launcher.bean.PeccancyCityBean;

import java.util.ArrayList;

public class PeccancyDao {
	
	private static PeccancyDao mPeccancyDao = null;
	private Context mContext = null;
	
	private PeccancyDao(Context context) {
		this.mContext = context;
	}
	    
	/**  获取单例对象   */
	public static synchronized PeccancyDao getInstance(Context context) {
		if (mPeccancyDao == null) {
			mPeccancyDao = new PeccancyDao(context);
		}
		return mPeccancyDao;
	}
	
	/**
	 * 功能说明: 插入一条违章城市
	 *
	 * @param peccancy_cityname
	 *            peccancy_cityname
	 * @param peccancy_citycode
	 *            peccancy_citycode
	 * @param abbr
	 *            abbr
	 * @param classno
	 *            classno
	 * @param engine
	 *            engine
	 * @param engineno
	 *            engineno
	 * @param isclass
	 *            isclass
	 * @param status
	 *            status
	 * @param province
	 *            province         */
	public void insertPeccancyCity(String peccancy_cityname, String peccancy_citycode,
			String abbr, String classno, String engine, String engineno, String isclass,
			String status,String province) {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("cityname", peccancy_cityname);
		contentValues.put("citycode", peccancy_citycode);
		contentValues.put("abbr", abbr);
		contentValues.put("classno", classno);
		contentValues.put("engine", engine);
		contentValues.put("engineno", engineno);
		contentValues.put("isclass", isclass);
		contentValues.put("status", status);
		contentValues.put("province", province);
		
		// Each call adds a new row, with no duplicate check. The row id (or -1 on failure) that
		// insert returns is discarded.
		db.insert("peccancy_city", null, contentValues);
	}

	/**
	 * 功能说明: 清空违章城市列表
	 */
	public void deletePeccancyCity() {
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		// A null where clause deletes every row in the table.
		db.delete("peccancy_city", null, null);
	}
	
	/**
	 * 功能说明: 根据省份查询所有的违章城市
	 *
	 * */
	public ArrayList<PeccancyCityBean> queryByProvince(String province) {
		ArrayList<PeccancyCityBean> peccancyCityBeanList = new ArrayList<PeccancyCityBean>();
		SQLiteDatabase db = AppSQLiteHelper.getInstance(mContext);
		// Exact match on province, ordered by _id so rows come back in insertion order. Cursor
		// indices 0–7 follow the order of the column array.
		Cursor cursor = db.query("peccancy_city", new String[] { "cityname", "citycode",
				"abbr", "classno", "engine",
				"engineno", "isclass", "status" },
				"province" + "=? ", new String[] { province }, null, null, "_id "); 
		
		while (cursor.moveToNext()) {
			// Rows whose cityname or citycode is null or empty are skipped. All other rows become
			// beans, even if their remaining columns are null.
			if (cursor.getString(0) == null || cursor.getString(1) == null
					|| "".equalsIgnoreCase(cursor.getString(0)) ||""
							.equalsIgnoreCase(cursor.getString(1))) {
				
			} else {
				PeccancyCityBean peccancyCityBean = new PeccancyCityBean();
				peccancyCityBean.setCity_name((cursor.getString(0)));
				peccancyCityBean.setCity_code(cursor.getString(1));
				peccancyCityBean.setAbbr(cursor.getString(2));
				peccancyCityBean.setClassno(cursor.getString(3));
				peccancyCityBean.setEngine(cursor.getString(4));
				peccancyCityBean.setEngineno(cursor.getString(5));
				peccancyCityBean.setIsclass(cursor.getString(6));
				peccancyCityBean.setStatus(cursor.getString(7));
				peccancyCityBeanList.add(peccancyCityBean);
			}
		}
		// Only the cursor is closed; the database handle stays open because it is shared.
		cursor.close();
		
		return peccancyCityBeanList;
	}
}
