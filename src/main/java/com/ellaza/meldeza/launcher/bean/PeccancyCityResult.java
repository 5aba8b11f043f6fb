/*
 * Holds one PeccancyProvinceBean per province-level region, 28 fields, each with a plain getter
 * and setter. Nothing is computed or checked, so a region never set reads as null. Callers pick a
 * region by calling the getter named after its abbreviation, and the inline comments are the only
 * key from abbreviation to region.
 */
package com.ellaza.meldeza.launcher.bean;

public class PeccancyCityResult {
 
	/**
	 * The abbreviations are not uniform two-letter codes; some regions take three letters so that
	 * provinces with similar names get different fields.
	 */
	private PeccancyProvinceBean GD;//广东
	private PeccancyProvinceBean BJ;//北京
	private PeccancyProvinceBean NMG;//内蒙古
	private PeccancyProvinceBean JL;//吉林
	/**
	 * SAX is 陕西 while SX further down is 山西; using one for the other returns the wrong province's
	 * bean.
	 */
	private PeccancyProvinceBean SAX;//陕西
	/**
	 * HN, HUN and HAN are three different provinces (海南, 湖南, 河南), so match on the full field name.
	 */
	private PeccancyProvinceBean HN;//海南
	private PeccancyProvinceBean HLJ;//黑龙江
	private PeccancyProvinceBean NX;//宁夏
	private PeccancyProvinceBean XJ;//新疆
	private PeccancyProvinceBean LN;//辽宁
	private PeccancyProvinceBean HUN;//湖南
	private PeccancyProvinceBean JS;//江苏
	private PeccancyProvinceBean ZJ;//浙江
	private PeccancyProvinceBean SX;//山西
	private PeccancyProvinceBean FJ;//福建
	private PeccancyProvinceBean SD;//山东
	private PeccancyProvinceBean SC;//四川
	private PeccancyProvinceBean QH;//青海
	private PeccancyProvinceBean SH;//上海
	/**
	 * HB is 河北 and HUB is 湖北, the same two-versus-three-letter split as above.
	 */
	private PeccancyProvinceBean HB;//河北
	private PeccancyProvinceBean XZ;//西藏
	private PeccancyProvinceBean GZ;//贵州
	private PeccancyProvinceBean HAN;//河南
	private PeccancyProvinceBean YN;//云南
	private PeccancyProvinceBean GS;//甘肃
	private PeccancyProvinceBean AH;//安徽
	private PeccancyProvinceBean CQ;//重庆
	private PeccancyProvinceBean HUB;//湖北
	/**
	 * Getters hand back the stored reference itself, so changes made to the returned bean are seen
	 * through this object.
	 */
	public PeccancyProvinceBean getGD() {
		return GD;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, which is why the
	 * bare assignment reaches the field; naming the parameter GD would make this a self-assignment
	 * and leave the field unchanged.
	 */
	public void setGD(PeccancyProvinceBean gD) {
		GD = gD;
	}
	public PeccancyProvinceBean getBJ() {
		return BJ;
	}
	public void setBJ(PeccancyProvinceBean bJ) {
		BJ = bJ;
	}
	public PeccancyProvinceBean getNMG() {
		return NMG;
	}
	public void setNMG(PeccancyProvinceBean nMG) {
		NMG = nMG;
	}
	public PeccancyProvinceBean getJL() {
		return JL;
	}
	public void setJL(PeccancyProvinceBean jL) {
		JL = jL;
	}
	public PeccancyProvinceBean getSAX() {
		return SAX;
	}
	public void setSAX(PeccancyProvinceBean sAX) {
		SAX = sAX;
	}
	public PeccancyProvinceBean getHN() {
		return HN;
	}
	public void setHN(PeccancyProvinceBean hN) {
		HN = hN;
	}
	public PeccancyProvinceBean getHLJ() {
		return HLJ;
	}
	public void setHLJ(PeccancyProvinceBean hLJ) {
		HLJ = hLJ;
	}
	public PeccancyProvinceBean getNX() {
		return NX;
	}
	public void setNX(PeccancyProvinceBean nX) {
		NX = nX;
	}
	public PeccancyProvinceBean getXJ() {
		return XJ;
	}
	public void setXJ(PeccancyProvinceBean xJ) {
		XJ = xJ;
	}
	public PeccancyProvinceBean getLN() {
		return LN;
	}
	public void setLN(PeccancyProvinceBean lN) {
		LN = lN;
	}
	public PeccancyProvinceBean getHUN() {
		return HUN;
	}
	public void setHUN(PeccancyProvinceBean hUN) {
		HUN = hUN;
	}
	public PeccancyProvinceBean getJS() {
		return JS;
	}
	public void setJS(PeccancyProvinceBean jS) {
		JS = jS;
	}
	public PeccancyProvinceBean getZJ() {
		return ZJ;
	}
	public void setZJ(PeccancyProvinceBean zJ) {
		ZJ = zJ;
	}
	public PeccancyProvinceBean getSX() {
		return SX;
	}
	public void setSX(PeccancyProvinceBean sX) {
		SX = sX;
	}
	public PeccancyProvinceBean getFJ() {
		return FJ;
	}
	public void setFJ(PeccancyProvinceBean fJ) {
		FJ = fJ;
	}
	public PeccancyProvinceBean getSD() {
		return SD;
	}
	public void setSD(PeccancyProvinceBean sD) {
		SD = sD;
	}
	public PeccancyProvinceBean getSC() {
		return SC;
	}
	public void setSC(PeccancyProvinceBean sC) {
		SC = sC;
	}
	public PeccancyProvinceBean getQH() {
		return QH;
	}
	public void setQH(PeccancyProvinceBean qH) {
		QH = qH;
	}
	public PeccancyProvinceBean getSH() {
		return SH;
	}
	public void setSH(PeccancyProvinceBean sH) {
		SH = sH;
	}
	public PeccancyProvinceBean getHB() {
		return HB;
	}
	public void setHB(PeccancyProvinceBean hB) {
		HB = hB;
	}
	public PeccancyProvinceBean getXZ() {
		return XZ;
	}
	public void setXZ(PeccancyProvinceBean xZ) {
		XZ = xZ;
	}
	public PeccancyProvinceBean getGZ() {
		return GZ;
	}
	public void setGZ(PeccancyProvinceBean gZ) {
		GZ = gZ;
	}
	public PeccancyProvinceBean getHAN() {
		return HAN;
	}
	public void setHAN(PeccancyProvinceBean hAN) {
		HAN = hAN;
	}
	public PeccancyProvinceBean getYN() {
		return YN;
	}
	public void setYN(PeccancyProvinceBean yN) {
		YN = yN;
	}
	public PeccancyProvinceBean getGS() {
		return GS;
	}
	public void setGS(PeccancyProvinceBean gS) {
		GS = gS;
	}
	public PeccancyProvinceBean getAH() {
		return AH;
	}
	public void setAH(PeccancyProvinceBean aH) {
		AH = aH;
	}
	public PeccancyProvinceBean getCQ() {
		return CQ;
	}
	public void setCQ(PeccancyProvinceBean cQ) {
		CQ = cQ;
	}
	/**
	 * HUB's setter, like the others here, accepts null and clears that region.
	 */
	public PeccancyProvinceBean getHUB() {
		return HUB;
	}
	public void setHUB(PeccancyProvinceBean hUB) {
		HUB = hUB;
	}
	
}
