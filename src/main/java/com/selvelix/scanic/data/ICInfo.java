package com.selvelix.scanic.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One card read, as P3Acty lists it. The Bitmap stays out of the serialized form.
 */
public class ICInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String sex;
	private String nation_str;
	private String birth_year;
	private String birth_month;
	private String birth_day;
	private String address;
	private String id_num;
	private String sign_office;
	private String useful_s_date_year;
	private String useful_s_date_month;
	private String useful_s_date_day;
	private String useful_e_date_year;
	private String useful_e_date_month;
	private String useful_e_date_day;
	private byte[] photo;
	private transient Bitmap bitmap;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getNation_str() { return nation_str; }
	public void setNation_str(String nation_str) { this.nation_str = nation_str; }
	public String getBirth_year() { return birth_year; }
	public void setBirth_year(String birth_year) { this.birth_year = birth_year; }
	public String getBirth_month() { return birth_month; }
	public void setBirth_month(String birth_month) { this.birth_month = birth_month; }
	public String getBirth_day() { return birth_day; }
	public void setBirth_day(String birth_day) { this.birth_day = birth_day; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getId_num() { return id_num; }
	public void setId_num(String id_num) { this.id_num = id_num; }
	public String getSign_office() { return sign_office; }
	public void setSign_office(String sign_office) { this.sign_office = sign_office; }
	public String getUseful_s_date_year() { return useful_s_date_year; }
	public void setUseful_s_date_year(String useful_s_date_year) { this.useful_s_date_year = useful_s_date_year; }
	public String getUseful_s_date_month() { return useful_s_date_month; }
	public void setUseful_s_date_month(String useful_s_date_month) { this.useful_s_date_month = useful_s_date_month; }
	public String getUseful_s_date_day() { return useful_s_date_day; }
	public void setUseful_s_date_day(String useful_s_date_day) { this.useful_s_date_day = useful_s_date_day; }
	public String getUseful_e_date_year() { return useful_e_date_year; }
	public void setUseful_e_date_year(String useful_e_date_year) { this.useful_e_date_year = useful_e_date_year; }
	public String getUseful_e_date_month() { return useful_e_date_month; }
	public void setUseful_e_date_month(String useful_e_date_month) { this.useful_e_date_month = useful_e_date_month; }
	public String getUseful_e_date_day() { return useful_e_date_day; }
	public void setUseful_e_date_day(String useful_e_date_day) { this.useful_e_date_day = useful_e_date_day; }
	public void setPhoto(byte[] photo) { this.photo = photo; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

	@Override
	public String toString() {
		return "ICInfo [name=" + name + ", sex=" + sex + ", nation_str=" + nation_str + ", birth="
				+ birth_year + birth_month + birth_day + ", address=" + address + ", id_num=" + id_num
				+ ", sign_office=" + sign_office + ", useful=" + useful_s_date_year + useful_s_date_month
				+ useful_s_date_day + "-" + useful_e_date_year + useful_e_date_month + useful_e_date_day + "]";
	}
}
