package com.beldevo.network;

import java.util.ArrayList;

/** One day's group of local files in ImageListView: its date line, its check box and its files. */
public class ImageDayItem {
	public String strDate = "";
	public boolean bChecked;
	public ArrayList<ImageItem> mList = new ArrayList<ImageItem>();
}
