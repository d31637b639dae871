package com.solralio.thermometer.model;

/**
 * 服务器返回的新版本信息，下载时记下文件名和下载id
 */
public class UpdateInfo {
	private int versionID;
	private String desc;
	private String dlUrl;
	private String fileName;
	private long downloadID;

	public int getVersionID() {
		return versionID;
	}

	public String getDesc() {
		return desc;
	}

	public String getDlUrl() {
		return dlUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDownloadID(long downloadID) {
		this.downloadID = downloadID;
	}

	@Override
	public String toString() {
		return "UpdateInfo[versionID=" + versionID + ", desc=" + desc + ", dlUrl=" + dlUrl + "]";
	}
}
