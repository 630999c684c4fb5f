/*
 * Static helpers for plain file work: renaming, writing text or bytes, copying, and splitting path
 * strings into extension, base name, last segment and parent. The file operations catch I/O errors
 * and report them as false.
 */
package com.melnodex.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils2 {

	private static Context appContext = null;

	public static void setContext(Context context) {
		appContext = context;
	}

	/**
	 * Returns false for a null or empty path on either side, or when File.renameTo fails.
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		boolean isOK = false;
		if (oldPath == null || oldPath.length() == 0 || newPath == null
				|| newPath.length() == 0)
			return isOK;
		try {
			File from = new File(oldPath);
			File to = new File(newPath);
			isOK = from.renameTo(to);
		} catch (Exception e) {
		}
		return isOK;
	}

	public static boolean writeText(String path, String text) {

		boolean isOK = false;
		FileWriter fw = null;
		try {
			// On success the writer is closed here; on an IOException it is closed quietly in the
			// catch, and whatever was written before the error may remain in the file.
			fw = new FileWriter(path);
			fw.write(text);
			fw.close();
			isOK = true;
		} catch (IOException e) {
			isOK = false;
			closeQuietly(fw);
		}

		return isOK;
	}

	public static boolean writeBytes(String path, byte[] data) {

		boolean isOK = false;
		FileOutputStream out = null;
		try {
			// FileOutputStream replaces any existing content at path.
			out = new FileOutputStream(path);
			out.write(data);
			out.close();
			isOK = true;
		} catch (IOException e) {
			isOK = false;
			closeQuietly(out);
		}
		return isOK;
	}

	public static boolean copyFile(File src, File dst) {
		FileInputStream in = null;
		FileOutputStream out = null;
		boolean isOK = false;

		System.currentTimeMillis();

		// A missing source gives false before dst is touched.
		if (!src.exists()) {
			return isOK;
		}

		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			int bytesRead = -1;

			byte[] buffer = new byte[1024 * 2];
			// Copies in 2 KB chunks; true is returned only when the loop reaches end of input, and
			// errors on close are ignored.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			isOK = true;
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

		return isOK;
	}

	/**
	 * Gets the extension of a file name without the dot, like "png" or "jpg".
	 * 
	 * @return Extension without the dot; "" if there is no extension or the
	 *         path is empty.
	 */
	public static String getExtension(String path) {
		String ext = null;
		if (TextUtils.isEmpty(path))
			return "";

		// Searches the whole string, so "a.tar.gz" gives "gz" and a name ending in a dot gives "".
		int dotPos = path.lastIndexOf('.');

		if (0 <= dotPos) {
			try {
				ext = path.substring(dotPos + 1, path.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(ext))
			ext = "";

		return ext;
	}

	public static String stripExtension(String path) {
		int dotPos = path.lastIndexOf('.');

		// Cuts at the last dot anywhere in the string; a string with no dot comes back unchanged.
		if (0 <= dotPos) {
			return path.substring(0, dotPos);
		}

		return path;
	}

	/**
	 * 将一个路径中的basename分离出来 <br>
	 * 比如： "/sdcard/melnodex/abc.txt" 将被变为 "abc"
	 */
	public static String getBaseName(String path) {
		if (TextUtils.isEmpty(path))
			return path;

		int separatorPos = path.lastIndexOf(File.separator);

		// A separator at index 0 or at the very end is not split on, so "/abc.txt" and "/sdcard/"
		// are returned as given.
		if (0 < separatorPos && separatorPos != path.length() - 1) {
			return stripExtension(path.substring(separatorPos + 1, path.length()));
		}

		return path;
	}

	/**
	 * 获取URL中最后一个 "/"之后的部分<br>
	 * 比如： "/abc/def" 将被变为 "def"
	 */
	public static String getLastSegment(String path) {
		String lastSegment = null;
		if (path != null) {
			// split drops trailing empty strings, so "/abc/def/" also gives "def", while "/"
			// splits to an empty array and null is returned.
			String[] segments = path.split("/");
			if (segments != null && segments.length >= 1) {
				lastSegment = segments[segments.length - 1];
			}
		}
		return lastSegment;
	}

	/**
	 * 获取路径中最后一个分隔符之前的部分，没有分隔符时返回空串
	 */
	public static String getParentPath(String path) {
		String parent = "";
		// "/abc" gives "" as well, since its separator sits at index 0.
		int separatorPos = path.lastIndexOf(File.separator);

		if (separatorPos != -1) {
			parent = path.substring(0, separatorPos);
		}
		return parent;
	}

	public static boolean fileExists(String path) {
		if (TextUtils.isEmpty(path))
			return false;

		File file = new File(path);
		return file.exists();
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				// A failed close is only logged, so callers cannot tell it from success.
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
