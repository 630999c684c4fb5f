package com.melnodex.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	private static Context appContext;

	public static boolean copyFile(File sourceFile, File targetFile) {
		boolean flag = false;
		if (sourceFile.exists()) {
			System.currentTimeMillis();
			byte[] buf = new byte[2048];
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(sourceFile);
				fos = new FileOutputStream(targetFile);
				int len;
				while ((len = fis.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				flag = true;
			} catch (IOException e) {

			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {

					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

					}
				}
			}
		}
		return flag;
	}

	public static String getFileExtension(String path) {
		String extension = "";
		if (TextUtils.isEmpty(path)) {
			return extension;
		}
		int i = path.lastIndexOf(".");
		if (i == -1) {
			return extension;
		}

		try {
			extension = path.substring(i + 1, path.length());
		} catch (Exception e) {
			e.printStackTrace();
			extension = "";
		}
		if (TextUtils.isEmpty(extension)) {
			extension = "";
		}
		return extension;
	}

	public static String getFileName(String filePath) {
		String fileName = null;
		if (filePath == null) {
			return fileName;
		}

		String s[] = filePath.split("/");

		if (s != null && s.length >= 1) {
			fileName = s[s.length - 1];
		}
		return fileName;
	}

	public static String getBaseName(String path) {
		if (TextUtils.isEmpty(path)) {
			return path;
		}
		int last = path.lastIndexOf(File.separator);
		if (last <= 0) {
			return path;
		}
		if (last == path.length() - 1) {
			return path;
		}
		String base = path.substring(last + 1, path.length());
		return removeExtension(base);
	}

	public static String removeExtension(String name) {
		String newName = "";
		int last = name.lastIndexOf(".");
		if (last == -1) {
			return newName;
		}
		newName = name.substring(0, last);
		return newName;
	}

	public static String getParentPath(String path) {
		String parent = "";
		int i = path.lastIndexOf(File.separator);
		if (i == -1) {
			return parent;
		}
		parent = path.substring(0, i);
		return parent;
	}

	public static boolean fileExists(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		File file = new File(filePath);
		return file.exists();
	}

	public static boolean renameFile(String oldPath, String newPath) {
		if (oldPath == null || oldPath.length() == 0 || newPath == null
				|| newPath.length() == 0) {
			return false;
		}
		File file, nFile;
		try {
			file = new File(oldPath);
			nFile = new File(newPath);
			return file.renameTo(nFile);
		} catch (Exception e) {
			return false;
		}
	}

	public static void init(Context context) {
		appContext = context;
	}

	public static boolean writeBytes(String filePath, byte[] data) {
		try {
			FileOutputStream fis = new FileOutputStream(filePath);
			fis.write(data);
			fis.close();
			return true;
		} catch (IOException e) {
			return false;
		}

	}

	public static boolean writeText(String filePath, String content) {
		try {
			FileWriter oFileWriter = new FileWriter(filePath);
			oFileWriter.write(content);
			oFileWriter.close();
			return true;
		} catch (IOException e) {

		}
		return false;
	}
}
