/*
 * Serializable record of one received notice, holding a start time, a URL and a last-modified
 * time, each null until set. Its natural order puts notices newest first by start time and ignores
 * the URL and the last-modified time.
 */
package dravivik.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * 配信通知
 */
public class Notice implements Serializable, Comparable<Notice>{

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 3425006733590282481L;

	/** 受信日時 */
	private Date publishStartTime;

	/** Url */
	private String url;

	/** 更新日時 */
	private Date lastModified;

	/**
	 * 受信日時の取得
	 * @return Date publishStartTime
	 */
	public Date getPublishStartTime() {
		return publishStartTime;
	}

	/**
	 * 受信日時の設定
	 * @param publishStartTime
	 */
	public void setPublishStartTime(Date publishStartTime) {
		this.publishStartTime = publishStartTime;
	}

	/**
	 * @return String url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return Date lastModified
	 */
	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified
	 */
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public int compareTo(Notice another) {
		// Both start times must be non-null; a later time sorts first, so 2000 ms against 1000 ms
		// gives -1, the reverse gives 1, and only -1, 0 or 1 are ever returned.
		long myTimeStamp = this.getPublishStartTime().getTime();
		long anotherTimeStamp = another.getPublishStartTime().getTime();
		if (myTimeStamp > anotherTimeStamp) {
			return -1;
		} else if (myTimeStamp < anotherTimeStamp) {
			return 1;
		} else {
			return 0;
		}
	}

}
