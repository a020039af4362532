/*
 * Reads the bundled XML resource of per-package settings into a list of ConfigItem records. For
 * the record whose packageName matches the caller's, it copies that record's values into the
 * static fields of ScreenMetrics. applyForPackage parses the resource again on every call.
 * parseXml builds the list by filling one current item between its start and end tags. When no
 * record matches, ScreenMetrics is left untouched and the result is false.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.seldefen.network.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AppConfigLoader {
	/**
	 * Holds the parsed records; stays null until a content start tag is seen, and applyForPackage
	 * treats null as having no configuration.
	 */
	private ArrayList<ConfigItem> items = null;
	
	private void parseXml(Context context) {
		XmlResourceParser xrp = context.getResources().getXml(R.xml.custom);
		if (xrp == null)
			return;
		
		// The record being filled: a new one is created at each item start tag and added at its
		// end tag, so child tags set fields on the most recent item.
		ConfigItem item = null;
		try {
			xrp.getEventType();
			// nextText in the branches below reads an element's text and leaves the parser on that
			// element's end tag, so the END_TAG case also sees every child end tag.
			while(xrp.next() != XmlResourceParser.END_DOCUMENT)
			{ 	
				switch(xrp.getEventType())
				{   
					case XmlResourceParser.START_TAG:
					
					String tagStart = xrp.getName();
					
					if(xrp.getName().equals("content"))
					{
						// A content start tag begins a fresh list, dropping any records from an
						// earlier parse.
						items = new ArrayList<ConfigItem>();
					}
					else if(tagStart.equals("item"))
					{
						item = new ConfigItem();
					}
					else if(tagStart.equals("name"))
					{
						item.name = xrp.nextText();
					}
					else if(tagStart.equals("packageName"))
					{
						item.packageName = xrp.nextText();
					}
					else if(tagStart.equals("softwarePath"))
					{
						item.softwarePath = xrp.nextText();
					}
					else if(tagStart.equals("backupPath"))
					{
						item.backupPath = xrp.nextText();
					}
					else if(tagStart.equals("appraisePath"))
					{
						item.appraisePath = xrp.nextText();
					}
					else if(tagStart.equals("defaultchsPath"))
					{
						item.defaultchsPath = xrp.nextText();
					}
					else if(tagStart.equals("sharePath"))
					{
						item.sharePath = xrp.nextText();
					}
					else if(tagStart.equals("extendFile"))
					{
						// Each boolean flag is true only for the exact, case-sensitive text
						// "true"; any other text, including "True" or an empty element, gives
						// false.
						item.extendFile = xrp.nextText().equals("true") ? true : false;
					}
					else if(tagStart.equals("appraise"))
					{
						item.appraise = xrp.nextText().equals("true") ? true : false;
					}
					else if(tagStart.equals("tencent"))
					{
						item.tencent = xrp.nextText().equals("true") ? true : false;
					}
					else if(tagStart.equals("nat"))
					{
						item.nat = xrp.nextText();
					}
					else if(tagStart.equals("update"))
					{
						item.update = xrp.nextText().equals("true") ? true : false;
					}
					else if(tagStart.equals("downloadQRCODE"))
					{
						item.downloadQRCODE = xrp.nextText().equals("true") ? true : false;
					}
					else if(tagStart.equals("feedback"))
					{
						item.feedback = xrp.nextText().equals("true") ? true : false;
					}
					else if(tagStart.equals("onlylandscapeversion"))
					{
						item.onlylandscapeversion = xrp.nextText().equals("true") ? true : false;
					}
					else if(tagStart.equals("backupPathNew"))
					{
						item.backupPathNew = xrp.nextText();
					}
					
					break;  
					case XmlResourceParser.END_TAG:
		
					String tagEnd = xrp.getName();
					// Only the item end tag commits the record; the other end tags, such as those
					// nextText stops on, are ignored.
					if (tagEnd.equals("item"))
				      {
				    	  items.add(item);
				      }
					break;  
				}
			}
		} catch (FileNotFoundException e) {
			// Failures are only printed, so records committed before the failure stay in the list.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The parser is closed whether parsing finished or stopped on an exception.
			xrp.close();
		}
	}
	
	/**
	 * Returns true after copying the first matching record into ScreenMetrics; nat is stored as
	 * serverAddress and name as appName.
	 */
	public boolean applyForPackage(Context context, String packageName) {
		boolean bMatch = false;
		
		parseXml(context);

		// With no parsed list or no package name to look for, ScreenMetrics keeps its current
		// values.
		if (items == null || packageName == null)
			return bMatch;

		int len = items.size();
		if (len == 0)
			return bMatch;

		for(int i = 0; i < len; i++){
			ConfigItem item = items.get(i);
			if (item == null)
				continue;
			
			// The loop breaks on the first match, so a later item with the same packageName is
			// never applied; an item without a packageName tag keeps the empty default and matches
			// only an empty request.
			if (item.packageName.equals(packageName)) {
				ScreenMetrics.softwarePath = item.softwarePath;
				ScreenMetrics.backupPath = item.backupPath;
				ScreenMetrics.appraisePath = item.appraisePath;
				ScreenMetrics.defaultchsPath = item.defaultchsPath;
				ScreenMetrics.sharePath = item.sharePath;
				ScreenMetrics.extendFile = item.extendFile;
				ScreenMetrics.appraise = item.appraise;
				ScreenMetrics.tencent = item.tencent;
				ScreenMetrics.serverAddress = item.nat;
				ScreenMetrics.update = item.update;
				ScreenMetrics.feedback = item.feedback;
				ScreenMetrics.downloadQRCODE = item.downloadQRCODE;
				ScreenMetrics.onlylandscapeversion = item.onlylandscapeversion;
				ScreenMetrics.backupPathNew = item.backupPathNew;
				ScreenMetrics.appName = item.name;
				bMatch = true;
				break;
			}
		}
		return bMatch;
	}
	
	/**
	 * Values of one item element; a field keeps its default when the item omits its tag, so update
	 * and downloadQRCODE start on and the other flags start off.
	 */
	class ConfigItem {
		public String name = "";
		public String packageName = "";	//包名
		public String softwarePath = "";
		public String backupPath = "";
		public String appraisePath = "";
		public String defaultchsPath = "";
		public String sharePath = "";
		/**
		 * Becomes ScreenMetrics.serverAddress when a matching item has no nat tag.
		 */
		public String nat = "relay.example:8989";
		public boolean extendFile = false;
		public boolean appraise = false;
		public boolean tencent = false;
		public boolean update = true;
		public boolean feedback = false;
		public boolean downloadQRCODE = true;
		public boolean onlylandscapeversion = false;
		public String backupPathNew = "";
	}
}
