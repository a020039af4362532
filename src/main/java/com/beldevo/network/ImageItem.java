package com.beldevo.network;

/** One local file (snapshot or recording) in ImageListView: its path, the line shown on it, its check box. */
public class ImageItem {
	public String mPath = "";
	public String strInfo = "";
	public boolean bChecked;
}
