/*
 * An ActiveAndroid model in the UserInfo table holding the signed-in account's login, password
 * values, ids and profile fields. JDTJoin reads it through DBUtils.getUserInfo and shows the
 * username, or a sign-in prompt when no row is stored. Each field maps to the column named in its
 * annotation, spelling included. Those names are what the stored table uses, so renaming one
 * changes which column is read.
 */
package com.net.sordy.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 登录用户信息，本地只保存一条
 */
@Table(name = "UserInfo")
public class UserInfo extends Model {

	@Column(name = "Username")
	private String username;// 账号
	@Column(name = "Pwd")
	private String pwd;// 密码(登录后为MD5值)
	@Column(name = "Jiechu")
	private String plainPwd;// 明文密码，启动时自动登录用
	@Column(name = "Myuserid")
	private String myuserid;// 用户id
	/**
	 * Stored as an int, so it reads 0 until set.
	 */
	@Column(name = "Compnay_id")
	private int compnay_id;// 商家id
	@Column(name = "NickNname")
	private String nickNname;// 昵称
	@Column(name = "UserAddress")
	private String userAddress;// 地址(商家为公司名)
	@Column(name = "UserImg")
	private String userImg;// 头像
	@Column(name = "UserTel")
	private String userTel;// 电话

	/**
	 * ActiveAndroid needs this no-argument constructor to build instances when it loads rows.
	 */
	public UserInfo() {
	}

	/**
	 * pwd为明文密码，同时记为plainPwd，供下次启动时自动登录
	 */
	public UserInfo(String username, String pwd) {
		this.username = username;
		this.pwd = pwd;
		this.plainPwd = pwd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPlainPwd() {
		return plainPwd;
	}

	public void setPlainPwd(String plainPwd) {
		this.plainPwd = plainPwd;
	}

	public String getMyuserid() {
		return myuserid;
	}

	public void setMyuserid(String myuserid) {
		this.myuserid = myuserid;
	}

	public int getCompnay_id() {
		return compnay_id;
	}

	public void setCompnay_id(int compnay_id) {
		this.compnay_id = compnay_id;
	}

	public String getNickNname() {
		return nickNname;
	}

	public void setNickNname(String nickNname) {
		this.nickNname = nickNname;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}
}
