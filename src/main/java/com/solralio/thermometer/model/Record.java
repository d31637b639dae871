package com.solralio.thermometer.model;

/**
 * 温度测量记录，带笔记时 hasMsg 为 true
 */
public class Record {
	private String id;
	private String user;
	private String day;
	private String time;
	private String temperature;
	private String info;
	private String impath;
	private boolean hasMsg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getImpath() {
		return impath;
	}

	public void setImpath(String impath) {
		this.impath = impath;
	}

	public boolean isHasMsg() {
		return hasMsg;
	}

	public void setHasMsg(boolean hasMsg) {
		this.hasMsg = hasMsg;
	}

	/** 同一条记录以 id 区分 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Record)) {
			return false;
		}
		return id != null && id.equals(((Record) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "Record[id=" + id + ", user=" + user + ", day=" + day + ", time=" + time + ", temperature="
				+ temperature + ", info=" + info + ", impath=" + impath + ", hasMsg=" + hasMsg + "]";
	}
}
