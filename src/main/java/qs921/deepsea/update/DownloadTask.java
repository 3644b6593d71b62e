/*
 * Mutable record of one download: file name, target directory, source URL, total length and bytes
 * written so far, which Downloader uses to resume.
 */
package qs921.deepsea.update;

public class DownloadTask {

	private String name;

	private String path;

	private String url;

	private long contentLen;

	/**
	 * Volatile because the download thread advances it while other threads read or reset it.
	 */
	private volatile long completedLen;

	public DownloadTask(String _name, String _path, String _url) {
		name = _name;
		path = _path;
		url = _url;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String p) {
		path = p;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String u) {
		url = u;
	}

	public long getContentLen() {
		return contentLen;
	}

	public void setContentLen(long l) {
		contentLen = l;
	}

	public long getCompletedLen() {
		return completedLen;
	}

	public void setCompletedLen(long l) {
		completedLen = l;
	}
}
