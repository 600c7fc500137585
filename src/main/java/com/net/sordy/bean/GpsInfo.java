/*
 * An ActiveAndroid Model row in the GpsInfo table holding longitude, latitude and an address, all
 * as strings. Each field maps to the column named in its annotation, so changing a column name
 * changes which stored column is read.
 */
package com.net.sordy.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 定位信息，本地只保存最新一条
 */
@Table(name = "GpsInfo")
public class GpsInfo extends Model {

	@Column(name = "Jingdu")
	private String jingdu;// 经度
	@Column(name = "Weidu")
	private String weidu;// 纬度
	@Column(name = "UserAddress")
	private String userAddress;// 所在城市/地址

	public String getJingdu() {
		return jingdu;
	}

	public void setJingdu(String jingdu) {
		this.jingdu = jingdu;
	}

	public String getWeidu() {
		return weidu;
	}

	public void setWeidu(String weidu) {
		this.weidu = weidu;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
}
