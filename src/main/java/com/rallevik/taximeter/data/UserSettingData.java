/*
 * Keeps taximeter fare settings as six string maps, one per XML element, stored in the app's
 * private files directory. init copies a bundled default XML there when none exists, load parses
 * it into the maps, save writes the maps back, and delete removes the file. toRequestString
 * flattens the maps into a comma-separated Key=Value message, splitting prices into yuan and fen
 * and times into hour and minute. fromRequestString applies such a message back onto the existing
 * maps, one half of a value at a time. load must fill the maps before either message method runs,
 * and load, save and fromRequestString lock on the instance.
 */
package com.rallevik.taximeter.data;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.rallevik.taximeter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UserSettingData {
	private static String TAG = "UserSetting";
	/**
	 * Used both as a suffix under getFilesDir and as the name given to openFileInput and
	 * openFileOutput, so init, delete, load and save all reach the same file.
	 */
	private static String FILE_NAME = "user_setting.xml";
	/**
	 * Each map stays null until load meets its element. It holds attribute values as text, keyed
	 * by the lowercase attribute names that save writes back.
	 */
	public HashMap<String, String> m_Start;
	public HashMap<String, String> m_Night;
	public HashMap<String, String> m_Overdistance;
	public HashMap<String, String> m_Waiting;
	public HashMap<String, String> m_Meterunit;
	public HashMap<String, String> m_Center;

	public void init(Context ctx) {
		String fullPathName = ctx.getFilesDir() + "/" + FILE_NAME;
		Log.d(TAG, "fullPathName=" + fullPathName);
		File f = new File(fullPathName);
		// An existing file is left untouched, so settings saved earlier are not replaced by the
		// bundled defaults.
		if (f.exists()) {
			Log.i(TAG, "User Setting xml file exists");
		} else {
			try {
				// When createNewFile returns false, no copy is made and nothing is logged.
				if (f.createNewFile()) {
					int len = 0;
					int readbytes = 0;
					byte buffer[] = new byte[1024];
					InputStream inp = ctx.getResources().openRawResource(R.raw.user_setting);
					FileOutputStream fos = new FileOutputStream(fullPathName);
					Log.d(TAG, "read len=" + inp.available());
					// Copies in 1 KB chunks until read returns -1 at end of stream; only the bytes
					// actually read are written.
					while ((readbytes = inp.read(buffer, 0, 1024)) > 0) {
						fos.write(buffer, 0, readbytes);
						len += readbytes;
					}
					fos.close();
					inp.close();
					Log.d(TAG, "write len=" + len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "init err: " + e.getMessage());
				// A partial copy is dropped, so the next init copies again.
				f.delete();
			}
		}
	}

	/**
	 * After this, the next init copies the bundled defaults again.
	 */
	public void delete(Context ctx) {
		String fullPathName = ctx.getFilesDir() + "/" + FILE_NAME;
		Log.d(TAG, "fullPathName=" + fullPathName);
		File f = new File(fullPathName);
		f.delete();
	}

	public void load(Context ctx) {
		XmlPullParser parser = Xml.newPullParser();
		// Uses the same lock as save and fromRequestString, so a parse never interleaves with a
		// write or a message update on this instance.
		synchronized (this) {
			try {
				InputStream inp = ctx.openFileInput(FILE_NAME);
				parser.setInput(inp, "utf-8");
				int elementType = parser.getEventType();
				// Walks the pull events one by one; only START_TAG events change state.
				while (elementType != XmlPullParser.END_DOCUMENT) {
					switch (elementType) {
						case XmlPullParser.START_TAG : {
							Log.d(TAG, "Name=" + parser.getName());
							// Tag names must match exactly, but attribute names match ignoring
							// case and are stored under the lowercase key. For example, start with
							// MINIMUM_PRICE="10.00" gives m_Start {"minimum_price"="10.00"}.
							// Unlisted attributes are dropped.
							if (parser.getName().compareTo("start") == 0) {
								// A fresh map is built for each tag, so a repeated element keeps
								// only its last occurrence. An element missing from the file
								// leaves its map as it was.
								m_Start = new HashMap<String, String>();

								Log.d(TAG, "Attribute Count=" + parser.getAttributeCount());
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									Log.d(TAG, "Attribute Name = " + parser.getAttributeName(i));
									Log.d(TAG, "Attribute Value = " + parser.getAttributeValue(i));
									if (parser.getAttributeName(i).equalsIgnoreCase(
											"minimum_price")) {
										m_Start.put("minimum_price", parser.getAttributeValue(i));
									}
									if (parser.getAttributeName(i).equalsIgnoreCase(
											"minimum_kilometer")) {
										m_Start.put("minimum_kilometer", parser.getAttributeValue(i));
									}
									if (parser.getAttributeName(i).equalsIgnoreCase("unit_price")) {
										m_Start.put("unit_price", parser.getAttributeValue(i));
									}
								}
							}
							if (parser.getName().compareTo("night") == 0) {
								m_Night = new HashMap<String, String>();
								Log.d(TAG, "Attribute Count=" + parser.getAttributeCount());
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									Log.d(TAG, "Attribute Name = " + parser.getAttributeName(i));
									Log.d(TAG, "Attribute Value = " + parser.getAttributeValue(i));
									if (parser.getAttributeName(i).equalsIgnoreCase("begin_time")) {
										m_Night.put("begin_time", parser.getAttributeValue(i));
									}
									if (parser.getAttributeName(i).equalsIgnoreCase("end_time")) {
										m_Night.put("end_time", parser.getAttributeValue(i));
									}
									if (parser.getAttributeName(i).equalsIgnoreCase("add_percent")) {
										m_Night.put("add_percent", parser.getAttributeValue(i));
									}
								}
							}
							if (parser.getName().compareTo("waiting") == 0) {
								m_Waiting = new HashMap<String, String>();
								Log.d(TAG, "Attribute Count=" + parser.getAttributeCount());
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									Log.d(TAG, "Attribute Name = " + parser.getAttributeName(i));
									Log.d(TAG, "Attribute Value = " + parser.getAttributeValue(i));
									if (parser.getAttributeName(i).equalsIgnoreCase("minute_unit")) {
										m_Waiting.put("minute_unit", parser.getAttributeValue(i));
									}
									if (parser.getAttributeName(i).equalsIgnoreCase("equal_kilometer")) {
										m_Waiting.put("equal_kilometer", parser.getAttributeValue(i));
									}
								}
							}
							if (parser.getName().compareTo("overdistance") == 0) {
								m_Overdistance = new HashMap<String, String>();
								Log.d(TAG, "Attribute Count=" + parser.getAttributeCount());
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									Log.d(TAG, "Attribute Name = " + parser.getAttributeName(i));
									Log.d(TAG, "Attribute Value = " + parser.getAttributeValue(i));
									if (parser.getAttributeName(i).equalsIgnoreCase("kilometer")) {
										m_Overdistance.put("kilometer", parser.getAttributeValue(i));
									}
									if (parser.getAttributeName(i).equalsIgnoreCase("add_percent")) {
										m_Overdistance.put("add_percent", parser.getAttributeValue(i));
									}
								}
							}
							if (parser.getName().compareTo("meterunit") == 0) {
								m_Meterunit = new HashMap<String, String>();
								Log.d(TAG, "Attribute Count=" + parser.getAttributeCount());
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									Log.d(TAG, "Attribute Name = " + parser.getAttributeName(i));
									Log.d(TAG, "Attribute Value = " + parser.getAttributeValue(i));
									if (parser.getAttributeName(i).equalsIgnoreCase("price")) {
										m_Meterunit.put("price", parser.getAttributeValue(i));
									}
								}
							}
							if (parser.getName().compareTo("center") == 0) {
								m_Center = new HashMap<String, String>();
								Log.d(TAG, "Center Count=" + parser.getAttributeCount());
								for (int i = 0; i < parser.getAttributeCount(); i++) {
									Log.d(TAG, "Attribute Name = " + parser.getAttributeName(i));
									Log.d(TAG, "Attribute Value = " + parser.getAttributeValue(i));
									if (parser.getAttributeName(i).equalsIgnoreCase("central_meridian")) {
										m_Center.put("central_meridian", parser.getAttributeValue(i));
									}
									if (parser.getAttributeName(i).equalsIgnoreCase("city_name")) {
										m_Center.put("city_name", parser.getAttributeValue(i));
									}
								}
							}
							break;
						}
						// End tags and text carry no settings, since every value is read from
						// attributes.
						case XmlPullParser.END_TAG : {
							break;
						}
						case XmlPullParser.TEXT : {
							break;
						}
					}

					elementType = parser.next();
				}
				inp.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void save(Context ctx) {
		XmlSerializer serializer = Xml.newSerializer();
		synchronized (this) {
			try {
				// MODE_PRIVATE replaces the whole file, so the output holds only what this call
				// writes.
				OutputStream oup = ctx.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				serializer.setOutput(oup, "utf-8");
				serializer.startDocument("utf-8", true);
				serializer.startTag("", "resources");

				// Null maps and null values are skipped, so a section never loaded is left out of
				// the file. Sections are written in a fixed order under one resources root.
				if (null != m_Start) {
					serializer.startTag("", "start");
					if (null != m_Start.get("minimum_price")) {
						serializer.attribute("", "minimum_price", m_Start.get("minimum_price"));
					}
					if (null != m_Start.get("minimum_kilometer")) {
						serializer.attribute("", "minimum_kilometer",
								m_Start.get("minimum_kilometer"));
					}
					if (null != m_Start.get("unit_price")) {
						serializer.attribute("", "unit_price", m_Start.get("unit_price"));
					}
					serializer.endTag("", "start");
				}
				if (null != m_Night) {
					serializer.startTag("", "night");
					if (null != m_Night.get("begin_time")) {
						serializer.attribute("", "begin_time", m_Night.get("begin_time"));
					}
					if (null != m_Night.get("end_time")) {
						serializer.attribute("", "end_time", m_Night.get("end_time"));
					}
					if (null != m_Night.get("add_percent")) {
						serializer.attribute("", "add_percent", m_Night.get("add_percent"));
					}
					serializer.endTag("", "night");
				}
				if (null != m_Waiting) {
					serializer.startTag("", "waiting");
					if (null != m_Waiting.get("minute_unit")) {
						serializer.attribute("", "minute_unit", m_Waiting.get("minute_unit"));
					}
					if (null != m_Waiting.get("equal_kilometer")) {
						serializer.attribute("", "equal_kilometer", m_Waiting.get("equal_kilometer"));
					}
					serializer.endTag("", "waiting");
				}
				if (null != m_Overdistance) {
					serializer.startTag("", "overdistance");
					if (null != m_Overdistance.get("kilometer")) {
						serializer.attribute("", "kilometer", m_Overdistance.get("kilometer"));
					}
					if (null != m_Overdistance.get("add_percent")) {
						serializer.attribute("", "add_percent", m_Overdistance.get("add_percent"));
					}
					serializer.endTag("", "overdistance");
				}
				if (null != m_Meterunit) {
					serializer.startTag("", "meterunit");
					if (null != m_Meterunit.get("price")) {
						serializer.attribute("", "price", m_Meterunit.get("price"));
					}
					serializer.endTag("", "meterunit");
				}
				if (null != m_Center) {
					serializer.startTag("", "center");
					if (null != m_Center.get("central_meridian")) {
						serializer.attribute("", "central_meridian", m_Center.get("central_meridian"));
					}
					if (null != m_Center.get("city_name")) {
						serializer.attribute("", "city_name", m_Center.get("city_name"));
					}
					serializer.endTag("", "center");
				}
				// Closing the root and ending the document must come before closing the stream, or
				// the file is left incomplete.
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
	 * Every map and key must hold a value. Prices need a dot and times need a colon, or a
	 * NullPointerException or ArrayIndexOutOfBoundsException is thrown. For example, minimum_price
	 * "10.00" and minimum_kilometer "3" begin the message with
	 * "StartPriceInYuan=10,StartPriceInFen=00,StartJourneyInKm=3".
	 */
	public String toRequestString() {
		// The dot is escaped because split takes a regex, and a bare "." would match every
		// character.
		String StartPriceInYuan = "StartPriceInYuan=" + m_Start.get("minimum_price").split("\\.")[0];
		String StartPriceInFen = "StartPriceInFen=" + m_Start.get("minimum_price").split("\\.")[1];
		String StartJourneyInKm = "StartJourneyInKm=" + m_Start.get("minimum_kilometer");
		String FirstUnitPriceInYuan = "FirstUnitPriceInYuan=" + m_Start.get("unit_price").split("\\.")[0];
		String FirstUnitPriceInFen = "FirstUnitPriceInFen=" + m_Start.get("unit_price").split("\\.")[1];
		String NightStartTimeInHour = "NightStartTimeInHour=" + m_Night.get("begin_time").split(":")[0];
		String NightStartTimeInMinute = "NightStartTimeInMinute=" + m_Night.get("begin_time").split(":")[1];
		String NightEndTimeInHour = "NightEndTimeInHour=" + m_Night.get("end_time").split(":")[0];
		String NightEndTimeInMinute = "NightEndTimeInMinute=" + m_Night.get("end_time").split(":")[1];
		String NightUnitPricePercent = "NightUnitPricePercent=" + m_Night.get("add_percent");
		String ThirdlyRangeInKm = "ThirdlyRangeInKm=" + m_Overdistance.get("kilometer");
		String ThirdlyUnitPricePercent = "ThirdlyUnitPricePercent=" + m_Overdistance.get("add_percent");
		String HowWaitTimeIsOneKilometerInMinute = "HowWaitTimeIsOneKilometerInMinute="
				+ m_Waiting.get("minute_unit");
		String UnitOneKilometerForWaitTimeInKilometre = "UnitOneKilometerForWaitTimeInKilometre="
				+ m_Waiting.get("equal_kilometer");
		String JumpMeterValueInYuan = "JumpMeterValueInYuan=" + m_Meterunit.get("price").split("\\.")[0];
		String JumpMeterValueInFen = "JumpMeterValueInFen=" + m_Meterunit.get("price").split("\\.")[1];
		String CentralMeridian = "CentralMeridian=" + m_Center.get("central_meridian");
		String CityName = "CityName=" + m_Center.get("city_name");
		// The keys here are the same names fromRequestString matches, so a message produced here
		// can be applied back.
		String msgReq = StartPriceInYuan + "," + StartPriceInFen + "," + StartJourneyInKm + ","
				+ FirstUnitPriceInYuan + "," + FirstUnitPriceInFen + "," + NightStartTimeInHour + ","
				+ NightStartTimeInMinute + "," + NightEndTimeInHour + "," + NightEndTimeInMinute
				+ "," + NightUnitPricePercent + "," + ThirdlyRangeInKm + "," + ThirdlyUnitPricePercent
				+ "," + HowWaitTimeIsOneKilometerInMinute + "," + UnitOneKilometerForWaitTimeInKilometre
				+ "," + JumpMeterValueInYuan + "," + JumpMeterValueInFen + "," + CentralMeridian + ","
				+ CityName;
		return msgReq;
	}

	/**
	 * Returns the number with exactly two decimals, or "0.00" when parsing fails. A null input
	 * also falls back, because parseDouble throws on null. Locale.US keeps the separator a dot,
	 * which the callers split on. For example, "12.5" gives "12.50".
	 */
	public String getDoubleString(String s) {
		String r = "0.00";
		try {
			double dbl = Double.parseDouble(s);
			r = String.format(Locale.US, "%.2f", dbl);
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Replaces the yuan part and keeps the current fen. For example, "10.50" with parts
	 * {"StartPriceInYuan","12"} becomes "12.50", and an empty value ("StartPriceInYuan=") becomes
	 * "0.50". The new yuan text is stored as given.
	 */
	public void putYuan(HashMap<String, String> map, String key, String[] parts) {
		String s = getDoubleString(map.get(key));
		if (parts.length == 1) {
			map.put(key, "0" + "." + s.split("\\.")[1]);
		} else {
			map.put(key, parts[1] + "." + s.split("\\.")[1]);
		}
	}

	/**
	 * Replaces the fen part and keeps the current yuan, padding the fen to two digits. For
	 * example, "12.50" with fen "5" becomes "12.05". An empty value stores a single "0" after the
	 * dot, as in "12.0".
	 */
	public void putFen(HashMap<String, String> map, String key, String[] parts) {
		String s = getDoubleString(map.get(key));
		if (parts.length == 1) {
			map.put(key, s.split("\\.")[0] + "." + "0");
		} else {
			map.put(key, s.split("\\.")[0] + "." + getZeroIntString(parts[1]));
		}
	}

	/**
	 * Normalizes an integer string, so "07" gives "7". Unparsable text gives "0".
	 */
	public String getIntString(String s) {
		String r = "0";
		try {
			int dint = Integer.parseInt(s);
			r = String.valueOf(dint);
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Pads an integer to at least two digits, so "5" gives "05". Unparsable text gives "00".
	 */
	public String getZeroIntString(String s) {
		String r = "00";
		try {
			int dint = Integer.parseInt(s);
			r = String.format("%02d", dint);
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Stores the value as given, or "0" when the entry has no text after "=".
	 */
	public void putInt(HashMap<String, String> map, String key, String[] parts) {
		if (parts.length == 1) {
			map.put(key, "0");
		} else {
			map.put(key, parts[1]);
		}
	}

	/**
	 * Normalizes "H:MM" text. "7:5" gives "7:05", while text without exactly one colon gives
	 * "0:0". The input must not be null, because it is split directly.
	 */
	public String getTimeString(String s) {
		String[] parts = s.split(":");
		if (2 != parts.length) {
			return "0:0";
		} else {
			String h = getIntString(parts[0]);
			String m = getZeroIntString(parts[1]);
			return (h + ":" + m);
		}
	}

	/**
	 * Replaces the hour and keeps the current minute. For example, begin_time "22:30" with hour
	 * "23" becomes "23:30". An empty value gives "0:30".
	 */
	public void putHour(HashMap<String, String> map, String key, String[] parts) {
		String s = getTimeString(map.get(key));
		if (parts.length == 1) {
			map.put(key, "0" + ":" + s.split(":")[1]);
		} else {
			map.put(key, parts[1] + ":" + s.split(":")[1]);
		}
	}

	/**
	 * Replaces the minute and keeps the current hour. For example, "22:30" with minute "5" becomes
	 * "22:05". An empty value gives "22:00".
	 */
	public void putMinute(HashMap<String, String> map, String key, String[] parts) {
		String s = getTimeString(map.get(key));
		if (parts.length == 1) {
			map.put(key, s.split(":")[0] + ":" + "00");
		} else {
			map.put(key, s.split(":")[0] + ":" + getZeroIntString(parts[1]));
		}
	}

	/**
	 * A null message changes nothing. Each matched key updates one map that load must already have
	 * created. Keys that share a value, such as yuan and fen, are applied in message order, each
	 * keeping the other half. Unknown keys are ignored.
	 */
	public void fromRequestString(String msg) {
		if (null != msg) {
			synchronized (this) {
				Log.d(TAG, msg);
				// Values themselves are split on "," and "=", so they must not contain either
				// character.
				String[] list = msg.split(",");
				for (int i = 0; i < list.length; i++) {
					String[] parts = list[i].split("=");
					// Only an entry made solely of "=" signs splits to an empty array. "Key="
					// splits to {"Key"}, which the length-1 branches below handle.
					if (parts.length > 0) {
						if ("StartPriceInYuan".equalsIgnoreCase(parts[0])) {
							putYuan(m_Start, "minimum_price", parts);
						}
						if ("StartPriceInFen".equalsIgnoreCase(parts[0])) {
							putFen(m_Start, "minimum_price", parts);
						}
						if ("StartJourneyInKm".equalsIgnoreCase(parts[0])) {
							putInt(m_Start, "minimum_kilometer", parts);
						}
						if ("FirstUnitPriceInYuan".equalsIgnoreCase(parts[0])) {
							putYuan(m_Start, "unit_price", parts);
						}
						if ("FirstUnitPriceInFen".equalsIgnoreCase(parts[0])) {
							putFen(m_Start, "unit_price", parts);
						}
						if ("NightStartTimeInHour".equalsIgnoreCase(parts[0])) {
							putHour(m_Night, "begin_time", parts);
						}
						if ("NightStartTimeInMinute".equalsIgnoreCase(parts[0])) {
							putMinute(m_Night, "begin_time", parts);
						}
						if ("NightEndTimeInHour".equalsIgnoreCase(parts[0])) {
							putHour(m_Night, "end_time", parts);
						}
						if ("NightEndTimeInMinute".equalsIgnoreCase(parts[0])) {
							putMinute(m_Night, "end_time", parts);
						}
						if ("NightUnitPricePercent".equalsIgnoreCase(parts[0])) {
							putInt(m_Night, "add_percent", parts);
						}
						if ("ThirdlyRangeInKm".equalsIgnoreCase(parts[0])) {
							putInt(m_Overdistance, "kilometer", parts);
						}
						if ("ThirdlyUnitPricePercent".equalsIgnoreCase(parts[0])) {
							putInt(m_Overdistance, "add_percent", parts);
						}
						if ("HowWaitTimeIsOneKilometerInMinute".equalsIgnoreCase(parts[0])) {
							putInt(m_Waiting, "minute_unit", parts);
						}
						if ("UnitOneKilometerForWaitTimeInKilometre".equalsIgnoreCase(parts[0])) {
							putInt(m_Waiting, "equal_kilometer", parts);
						}
						if ("JumpMeterValueInYuan".equalsIgnoreCase(parts[0])) {
							putYuan(m_Meterunit, "price", parts);
						}
						if ("JumpMeterValueInFen".equalsIgnoreCase(parts[0])) {
							putFen(m_Meterunit, "price", parts);
						}
						// An empty meridian is stored as "0.0". Otherwise the text is stored
						// unchecked.
						if ("CentralMeridian".equalsIgnoreCase(parts[0])) {
							if (parts.length == 1) {
								m_Center.put("central_meridian", "0.0");
							} else {
								m_Center.put("central_meridian", parts[1]);
							}
						}
						// An empty city name is stored as an empty string rather than left
						// unchanged.
						if ("CityName".equalsIgnoreCase(parts[0])) {
							if (parts.length == 1) {
								m_Center.put("city_name", "");
							} else {
								m_Center.put("city_name", parts[1]);
							}
						}
					}
				}
			}
		}
	}
}
