/*
 * Plain bean for an update check: version strings, a package digest, release notes and a download
 * path. All are plain strings, and nothing here compares versions or checks the digest.
 */
package com.net.sordy.bean;

/**
 * 版本信息
 */
public class VersionInfo {

	private String curversionString;// 当前版本
	private String updatevesrionString;// 新版本
	/**
	 * Set as a string, with no check of its length or format.
	 */
	private String updateMd5codeString;// 新版本安装包的MD5
	private String updateString;// 更新说明
	private String downloadpathString;// 下载地址

	public String getCurversionString() {
		return curversionString;
	}

	public void setCurversionString(String curversionString) {
		this.curversionString = curversionString;
	}

	public void setUpdatevesrionString(String updatevesrionString) {
		this.updatevesrionString = updatevesrionString;
	}

	public void setUpdateMd5codeString(String updateMd5codeString) {
		this.updateMd5codeString = updateMd5codeString;
	}

	public String getUpdateString() {
		return updateString;
	}

	public void setUpdateString(String updateString) {
		this.updateString = updateString;
	}

	public String getDownloadpathString() {
		return downloadpathString;
	}

	public void setDownloadpathString(String downloadpathString) {
		this.downloadpathString = downloadpathString;
	}
}
