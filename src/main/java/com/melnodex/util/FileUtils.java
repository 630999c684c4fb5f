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
		boolean copied = false;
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
				copied = true;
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
		return copied;
	}

	public static String getFileExtension(String path) {
		String extension = "";
		if (TextUtils.isEmpty(path)) {
			return extension;
		}
		int dotIndex = path.lastIndexOf(".");
		if (dotIndex == -1) {
			return extension;
		}

		try {
			extension = path.substring(dotIndex + 1, path.length());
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

		String segments[] = filePath.split("/");

		if (segments != null && segments.length >= 1) {
			fileName = segments[segments.length - 1];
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
		int separatorIndex = path.lastIndexOf(File.separator);
		if (separatorIndex == -1) {
			return parent;
		}
		parent = path.substring(0, separatorIndex);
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
		File file, newFile;
		try {
			file = new File(oldPath);
			newFile = new File(newPath);
			return file.renameTo(newFile);
		} catch (Exception e) {
			return false;
		}
	}

	public static void init(Context context) {
		appContext = context;
	}

	public static boolean writeBytes(String filePath, byte[] data) {
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(data);
			fos.close();
			return true;
		} catch (IOException e) {
			return false;
		}

	}

	public static boolean writeText(String filePath, String content) {
		try {
			FileWriter writer = new FileWriter(filePath);
			writer.write(content);
			writer.close();
			return true;
		} catch (IOException e) {

		}
		return false;
	}
}
