/*
 * Carries the strings for one query: plate, city pinyin, engine and frame numbers with their
 * length fields, plus isEngine and isClass; nothing is parsed or checked.
 */
package com.ellaza.meldeza.launcher.bean;

public class PeccancyQueryBean {
	private String carID;//车牌
	private String citypinyin;// 城市拼音
	
	private String isEngine;
	private String engineno;// 发动机号
	
	private String isClass;
	private String classno;// 车架号
	
	
	/**
	 * Lengths are kept as strings, so any caller doing arithmetic with them must parse them first.
	 */
	private String classweishu;//车架号位数
	
	private String engineweishu;//发动机位数
	
	public String getCarID() {
		return carID;
	}
	public void setCarID(String carID) {
		this.carID = carID;
	}
	public String getCitypinyin() {
		return citypinyin;
	}
	public void setCitypinyin(String citypinyin) {
		this.citypinyin = citypinyin;
	}
	/**
	 * isEngine and isClass hold Strings, not booleans, and their accessors break the get/set
	 * pattern: isEngine() returns the String and setEngine() stores it.
	 */
	public String isEngine() {
		return isEngine;
	}
	public void setEngine(String isEngine) {
		this.isEngine = isEngine;
	}
	public String getEngineno() {
		return engineno;
	}
	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}
	public String isClass() {
		return isClass;
	}
	/**
	 * setClass(String) stores isClass only; it has nothing to do with Object.getClass(), which
	 * this class does not override.
	 */
	public void setClass(String isClass) {
		this.isClass = isClass;
	}
	public String getClassno() {
		return classno;
	}
	public void setClassno(String classno) {
		this.classno = classno;
	}
	public String getClassweishu() {
		return classweishu;
	}
	public void setClassweishu(String classweishu) {
		this.classweishu = classweishu;
	}
	public String getEngineweishu() {
		return engineweishu;
	}
	public void setEngineweishu(String engineweishu) {
		this.engineweishu = engineweishu;
	}
	
}
