/*
 * City entry whose flags and digit counts are all strings, so a caller compares engine and isclass
 * with "1" by equals and parses engineno and classno before using them as counts.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * One city of the violation service. city_code is the pinyin code sent as city; engine/isclass "1" ask for the engine/frame number, engineno/classno give how many last digits ("0" = all).
 */
public class PeccancyCityBean {
	private String city_name;
	private String city_code;
	private String abbr;
	private String engine;
	/**
	 * Example: engineno "6" with engine number ABC123456789 asks for 456789; "0" asks for the
	 * whole number.
	 */
	private String engineno;
	private String isclass;
	private String classno;
	private String status;

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}

	public String getIsclass() {
		return isclass;
	}

	public void setIsclass(String isclass) {
		this.isclass = isclass;
	}

	public String getClassno() {
		return classno;
	}

	public void setClassno(String classno) {
		this.classno = classno;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
