/*
 * Static file helpers for recursive file deletion below a path, a byte-for-byte copy and a text
 * write; the copy and the write report failure through a false return value rather than by
 * throwing.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils2 {
	private static Context appContext = null;
	
	public static void setAppContext(Context ctx){
		appContext = ctx;
	}

	// deletes the files below a directory; directories themselves are kept
	public static void deleteRecursively(File file){
		if(file.exists()){
			if(file.isDirectory()){
				for(File child: file.listFiles()){
					deleteRecursively(child);
				}
			}else{
				file.delete();
			}
		}
	}

	public static boolean copyFile(File src, File dst){
		FileInputStream is = null;
		FileOutputStream os = null;
		System.currentTimeMillis();
		boolean result = false;
		
		// A missing source returns false before dst is opened, so no empty target file is made.
		if(!src.exists()){
			return result;
		}
		
		byte[] buf = new byte[2048];
		int len = 0;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(dst);
			// Copies in 2048-byte chunks; an IOException midway leaves result false and may leave
			// a partial dst.
			while((len = is.read(buf)) != -1){
				os.write(buf, 0, len);
			}
			result = true;
		} catch (IOException e) {
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}
	
	public static boolean writeTextFile(String path, String content){
		FileWriter writer = null;
		boolean result = false;
		try {
			// FileWriter replaces any existing file and encodes with the platform default charset.
			writer = new FileWriter(path);
			writer.write(content);
			writer.close();

			result = true;
		} catch (IOException e) {
			result = false;
		} finally {
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
