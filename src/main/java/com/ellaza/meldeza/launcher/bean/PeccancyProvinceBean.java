/*
 * Groups cities under one province name; the list field is spelled citys, and getCitys and
 * setCitys keep that spelling.
 */
package com.ellaza.meldeza.launcher.bean;

import java.util.ArrayList;

/**
 * One province of the violation city list with its cities.
 */
public class PeccancyProvinceBean {
	private String province;
	private ArrayList<PeccancyCityBean> citys;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public ArrayList<PeccancyCityBean> getCitys() {
		return citys;
	}

	public void setCitys(ArrayList<PeccancyCityBean> citys) {
		this.citys = citys;
	}
}
