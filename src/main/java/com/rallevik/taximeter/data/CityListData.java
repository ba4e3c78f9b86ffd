/*
 * Keeps a list of cities, each a map with "code" and "name" keys, in an XML file in the app's
 * private files directory. init seeds that file from a bundled raw resource the first time, load
 * parses it into m_CityList, save rewrites it from a given list, and delete removes it so the next
 * init seeds it again. load and save lock on the instance so a read and a write of the file do not
 * overlap. save does not touch m_CityList, so callers reload to see saved changes.
 */
package com.rallevik.taximeter.data;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.rallevik.taximeter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CityListData {
	private static String TAG = "CityList";
	private static String FILE_NAME = "city_list.xml";
	/**
	 * Null until load runs, and null again after release; each entry holds one city's "code" and
	 * "name".
	 */
	public ArrayList<HashMap<String, String>> m_CityList;
	
	public void init(Context ctx) {
		String fullPathName = ctx.getFilesDir() + "/" + FILE_NAME;
		Log.d(TAG, "fullPathName=" + fullPathName);
		File f = new File(fullPathName);
		if (f.exists()) {
			Log.i(TAG, "CityList xml file exists");
		} else {
			try {
				// createNewFile returns false if the file appeared in between, and then no copy is
				// made.
				if (f.createNewFile()) {
					InputStream inp = ctx.getResources().openRawResource(R.raw.city_list);
					FileOutputStream fos = new FileOutputStream(fullPathName);
					Log.d(TAG, "read len=" + inp.available());
					byte[] buffer = new byte[1024];
					int len;
					int sum= 0;
					// Copies in 1 KB chunks; a 2500-byte resource goes as 1024, 1024 and 452, so
					// sum ends at 2500.
					while ((len = inp.read(buffer, 0, 1024)) > 0) {
						fos.write(buffer, 0, len);
						sum += len;
					}
					fos.close();
					inp.close();
					Log.d(TAG, "write len=" + sum);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				Log.e(TAG, "init err: " + e1.getMessage());
				// A partial copy is dropped, so the next init copies again.
				f.delete();
			}
		}
	}
	
	public void delete(Context ctx) {
		String fullPathName = ctx.getFilesDir() + "/" + FILE_NAME;
		Log.d(TAG, "fullPathName=" + fullPathName);
		File f = new File(fullPathName);
		f.delete();
	}
	
	public void load(Context ctx) {
		XmlPullParser parser = Xml.newPullParser();
		synchronized(this) {
			// The old list is emptied before it is replaced; if the file is missing or malformed,
			// the catches below leave the new list empty or partly filled.
			release();
			m_CityList = new ArrayList<HashMap<String, String>>();;
			try {
				InputStream inp = ctx.openFileInput(FILE_NAME);
				parser.setInput(inp, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG: {
							Log.d(TAG, "Name=" + parser.getName());
							 if (parser.getName().compareTo("city") == 0) {
								// The first attribute is taken as the code, so each city element
								// must carry its code first; nextText then reads the element's
								// text as the name.
								String code = parser.getAttributeValue(0);
								String name = parser.nextText();
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("code", code);
								map.put("name", name);
								m_CityList.add(map);
								Log.d(TAG, "code=" + code + ", name=" + name);
							 }
							break;
						}
					}
					eventType = parser.next();
				}
				inp.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void save(Context ctx, ArrayList<HashMap<String, String>> list) {
		XmlSerializer serializer = Xml.newSerializer();
		synchronized(this) {
			try {
				// MODE_PRIVATE overwrites the whole file, in the same resources/city layout that
				// load reads back.
				OutputStream oup = ctx.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				serializer.setOutput(oup, "utf-8");
				serializer.startDocument("utf-8", true);
				serializer.startTag("", "resources");
				Log.d(TAG, "count=" + list.size());
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> map = list.get(i);
					serializer.startTag("", "city");
					serializer.attribute("", "code", map.get("code"));
					serializer.text(map.get("name"));
					serializer.endTag("", "city");
				}
				serializer.endTag("", "resources");
				serializer.endDocument();
				oup.close();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each map and the list are cleared before the reference is dropped, so any caller still
	 * holding them sees them empty.
	 */
	public void release() {
		if (m_CityList != null) {
			for (int i = 0; i < m_CityList.size(); i++) {
				HashMap<String, String> map = m_CityList.get(i);
				map.clear();
			}
			m_CityList.clear();
			m_CityList = null;
		}
	}
}
