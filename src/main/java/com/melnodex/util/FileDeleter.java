/*
 * Deletes a file or a whole directory tree given as a path string, reporting success as a boolean;
 * deletePath picks deleteFile or the recursive deleteDirectory by what the path currently is.
 */
package com.melnodex.util;

import java.io.File;

public class FileDeleter {
	public static boolean deletePath(String sPath) {
		File file = new File(sPath);
		// A path that does not exist returns false rather than counting as already deleted.
		if (!file.exists()) {
			return false;
		}
		if (file.isFile()) {
			return deleteFile(sPath);
		}

		return deleteDirectory(sPath);
	}

	public static boolean deleteFile(String sPath) {
		boolean deleted = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			deleted = file.delete();
		}
		return deleted;
	}

	public static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean deleted = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		if (null != files) {
			// The first child that cannot be deleted stops the walk, so children already removed
			// stay removed and the directory itself is kept.
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					deleted = deleteFile(files[i].getAbsolutePath());
					if (!deleted)
						break;
				}
				// 删除子目录
				else {
					deleted = deleteDirectory(files[i].getAbsolutePath());
					if (!deleted)
						break;
				}
			}
		}

		if (!deleted)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
}
