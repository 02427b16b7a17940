/*
 * Extends RepairVo with detail fields, so one instance carries both the summary data and the
 * detail text, and it is Serializable through its parent. Each accessor stores or returns its
 * field unchanged.
 */
package com.Tortavex.ikuihuaparent.entry;

public class RepairDetailVo extends RepairVo {
	private String Baoxiubumeng;
	private String Shengqingriqi;
	private String Shoulibumeng;
	private String Neirong;
	private String Shengheyijian;
	/**
	 * ShoulibumengID and IsBenRen are primitive ints and read 0 until set, unlike the text fields,
	 * which read null.
	 */
	private int ShoulibumengID;
	private int IsBenRen;
	/**
	 * The field is lowercase, but getPingjia and setPingjia still expose it as property pingjia
	 * under JavaBeans naming.
	 */
	private String pingjia;

	public String getBaoxiubumeng() {
		return Baoxiubumeng;
	}

	public void setBaoxiubumeng(String baoxiubumeng) {
		Baoxiubumeng = baoxiubumeng;
	}

	public String getShengqingriqi() {
		return Shengqingriqi;
	}

	public void setShengqingriqi(String shengqingriqi) {
		Shengqingriqi = shengqingriqi;
	}

	public String getShoulibumeng() {
		return Shoulibumeng;
	}

	public void setShoulibumeng(String shoulibumeng) {
		Shoulibumeng = shoulibumeng;
	}

	public String getNeirong() {
		return Neirong;
	}

	public void setNeirong(String neirong) {
		Neirong = neirong;
	}

	public String getShengheyijian() {
		return Shengheyijian;
	}

	public void setShengheyijian(String shengheyijian) {
		Shengheyijian = shengheyijian;
	}

	public String getPingjia() {
		return pingjia;
	}

	public void setPingjia(String pingjia) {
		this.pingjia = pingjia;
	}

	public int getShoulibumengID() {
		return ShoulibumengID;
	}

	public void setShoulibumengID(int shoulibumengID) {
		ShoulibumengID = shoulibumengID;
	}

	public int getIsBenRen() {
		return IsBenRen;
	}

	public void setIsBenRen(int isBenRen) {
		IsBenRen = isBenRen;
	}
}
