/*
 * File helpers of the live-room module: copying the downloaded live library into the app's private
 * library folder once, and writing a stream (the unpacked gzip of a download) to a file.
 */
package cn.symetix.aichang.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * 目标文件不存在时把 src 拷贝到 dst。返回 0 表示 dst 已存在或拷贝成功，-1 表示源文件不存在或拷贝失败
	 * （失败时不留下不完整的 dst）
	 */
	public static int copyToIfNotExist(String dst, String src) {
		if (dst == null || src == null) {
			return -1;
		}
		File dstFile = new File(dst);
		if (dstFile.exists()) {
			return 0;
		}
		File srcFile = new File(src);
		if (!srcFile.isFile()) {
			ULog.e(TAG, "copyToIfNotExist: no source " + src);
			return -1;
		}
		try {
			streamToFile(dst, new FileInputStream(srcFile), false);
			return 0;
		} catch (IOException e) {
			ULog.e(TAG, "copyToIfNotExist: " + e.getMessage());
			dstFile.delete();
			return -1;
		}
	}

	/**
	 * 把输入流全部写入 path（append 为 true 时接在文件末尾），写完后关闭输入流和文件
	 */
	public static void streamToFile(String path, InputStream in, boolean append) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
			if (out != null) {
				out.close();
			}
		}
	}
}
