/*
 * Mutable record of one queued download: the ID, SUBID and INDEX that key its database row, its
 * source URL, target file name, bytes already stored and total size.
 */
package com.syladex.fairytale.alipay.chn_00001.download;

public class DownloadItem {
	public int ID;
	public int SUBID;
	public int INDEX;
	public String URL;
	public String FILE_NAME;
	public int NOW_SIZE;
	public int TOTAL_SIZE;
	
	public DownloadItem(int id, int subid, int index, String url, String file_name, int now_size, int total_size) {
		this.ID = id;
		this.SUBID = subid;
		this.INDEX = index;
		this.URL = url;
		this.FILE_NAME = file_name;
		this.NOW_SIZE = now_size;
		this.TOTAL_SIZE = total_size;
	}
}
