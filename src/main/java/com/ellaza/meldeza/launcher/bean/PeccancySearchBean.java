/*
 * Violation record of six strings: money and fen must be parsed before any arithmetic, and chuli
 * is matched as text, so a comparison must use the exact characters of the handling state.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * One violation record: offence, handling state ("未处理" = open), place, date, fine and points.
 */
public class PeccancySearchBean {
	private String act;
	private String chuli;
	private String area;
	/**
	 * date is kept as the text received; no format is enforced here.
	 */
	private String date;
	private String money;
	private String fen;

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getChuli() {
		return chuli;
	}

	public void setChuli(String chuli) {
		this.chuli = chuli;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}
}
