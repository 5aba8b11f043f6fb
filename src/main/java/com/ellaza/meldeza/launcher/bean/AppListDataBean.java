/*
 * Holds the data part of an app list response as AppListResult returns it; AppUpdateController
 * reads only p_data from it.
 */
package com.ellaza.meldeza.launcher.bean;

import java.util.ArrayList;

public class AppListDataBean {
	private int p_d_num = 0;
	private int t_num = 0;
	/**
	 * Starts null; parseAppList joins each entry's app id with commas, so ids 11 and 42 become
	 * "11,42".
	 */
	private ArrayList<AppListBean> p_data = null;

	public int getP_d_num() {
		return p_d_num;
	}

	public void setP_d_num(int p_d_num) {
		this.p_d_num = p_d_num;
	}

	public int getT_num() {
		return t_num;
	}

	public void setT_num(int t_num) {
		this.t_num = t_num;
	}

	public ArrayList<AppListBean> getP_data() {
		return p_data;
	}

	public void setP_data(ArrayList<AppListBean> p_data) {
		this.p_data = p_data;
	}

}
