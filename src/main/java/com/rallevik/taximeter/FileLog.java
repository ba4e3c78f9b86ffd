/*
 * Appends timestamped text lines to taximeter.txt under the external storage root, and can delete
 * that file. Both methods build the same path, so they always act on one file.
 */
package com.rallevik.taximeter;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {
	/**
	 * Only write checks this flag; delete runs whatever its value.
	 */
	public static boolean m_bIsDebug = true;
	public static void write(String data) {
		if(m_bIsDebug){
			try {
				File sdDir = Environment.getExternalStorageDirectory();
				
				String strSDPath = sdDir.getAbsolutePath();
				FileOutputStream fout = new FileOutputStream(strSDPath +"/taximeter.txt", true);// true表示追加
				DataOutputStream dos = new DataOutputStream(fout);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				data = "[" + formatter.format(new Date()) + "] " + data + "\r\n";
				// writeBytes keeps only the low eight bits of each char, so characters above 0xFF
				// are not stored intact.
				dos.writeBytes(data);
				dos.close();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void delete(){
		try {
			File sdDir = Environment.getExternalStorageDirectory();
			
			String strSDPath = sdDir.getAbsolutePath();
			File file = new File(strSDPath + "/taximeter.txt");
			file.delete();
		} catch (Exception e) {
		}
	}
}
