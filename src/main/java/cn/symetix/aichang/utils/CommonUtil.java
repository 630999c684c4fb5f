/*
 * Static helpers used across the app for string checks and conversions, storage state, pixel
 * scaling and the on-disk layout of the app's working folders. Every folder getter builds on
 * getKshareRootPath, which picks external storage when it is mounted and otherwise the cache
 * directory of the KShareApplication singleton. That singleton must therefore exist before the
 * fallback path can be used. initKsharePath creates the whole folder tree, and removeImageCache
 * and readFromFile work on single files.
 */
package cn.symetix.aichang.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;

import com.melnodex.util.chinatelecom.Md5Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class CommonUtil {
	/**
	 * Read once from the system resources when the class loads; dipToPixel multiplies by it.
	 */
	static final float scale = Resources.getSystem().getDisplayMetrics().density; // 屏幕密度 
	public static final int SD_CARD_NOT_AVAILABLE = 0; 
	public static final int SD_CARD_AVAILABLE = 1; 
	public static final int SD_CARD_SPACE_NOT_ENOUGH = 2;  
	
	/**
	 * Free-space threshold in megabytes used by getSDCardStatus.
	 */
	public static final long CACHE_SIZE = 10;
	public static final int MB = 1024 * 1024;
	/**
	 * 判断应用是否被安装
	 * */
	public static boolean isAppInstalled(String packageName) {
		PackageInfo packageInfo = null;

		// A null or empty name skips the lookup and counts as not installed; a lookup failure of
		// either kind also yields false.
		if (!TextUtils.isEmpty(packageName)) {
			try {
				packageInfo = KShareApplication.getInstance().getApp().getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
			} catch (ACException e) {
				e.printStackTrace();
				packageInfo = null;
			}
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 判断字符串是否不为空
	 * */
	public static boolean stringIsNotNull(String str) {
		// Whitespace-only strings count as empty; stringIsNull returns the exact opposite for
		// every input.
		return (str != null && str.trim().length() > 0) ? true : false;
	}

	/**
	 * 判断字符串是否为空
	 * */
	public static boolean stringIsNull(String str) {
		return (str == null || str.trim().length() <= 0) ? true : false;
	}

	/**
	 * unicode解码
	 * 
	 * 此方法实现将unicode编码转换成普通编码
	 * 
	 * **/
	public static String decodeUnicode(final String s) {
		int i, j, l, ch;
		l = s.length();
		StringBuffer sb = new StringBuffer(l);
		for (i = 0; i < l;) {
			ch = s.charAt(i++);

			if (ch == '\\') {
				ch = s.charAt(i++);
				if (ch == 'u') {
					// Read the xxxx
					int cp = 0;
					for (j = 0; j < 4; j++) {
						ch = s.charAt(i++);
						switch (ch) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Builds the code unit four bits per hex digit; e.g. 00e9 gives 0,
							// then 0, then 14, then 14*16+9 = 233.
							cp = (cp << 4) + ch - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							cp = (cp << 4) + 10 + ch - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							cp = (cp << 4) + 10 + ch - 'A';
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed   \\uxxxx   encoding.");
						}
					}
					sb.append((char) cp);
				} else {
					// Only t, r, n and f are mapped; any other escaped character, including a
					// backslash or a quote, is appended as itself.
					if (ch == 't')
						ch = '\t';
					else if (ch == 'r')
						ch = '\r';
					else if (ch == 'n')
						ch = '\n';
					else if (ch == 'f')
						ch = '\f';
					sb.append((char) ch);
				}
			} else
				sb.append((char) ch);
		}
		return sb.toString();
	}

	/** 检查会员名 **/
	public static boolean checkUsername(String userName)
	{
		// Length is measured after trimming, so 4 to 15 characters pass; a null name throws
		// NullPointerException.
		if (userName.trim().length() >= 4 && userName.trim().length() < 16)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 检查是否包含中文
	 * 
	 * @param s 检查字符串
	 * @return 包含true / 不包含false
	 */
	public static boolean stringIsChinese(String s)
	{
		boolean hasChinese = false;
		int firstByte;
		for (int m = 0, len = s.length(); m < len; m++)
		{
			// Encodes each suffix with the platform default charset and looks only at the first
			// byte. Any byte above 128 counts as Chinese, so any non-ASCII character with such a
			// leading byte also returns true.
			firstByte = 0x000000FF & (s.substring(m).getBytes()[0]);
			if (firstByte > 128)
			{
				hasChinese = true;
				break;
			}
		}
		return hasChinese;
	}

	/**
	 * 获取SD卡状态
	 */
	public static int getSDCardStatus()
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			try
			{
				File pathFile = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(pathFile.getPath());
				// Free bytes are available blocks times block size; e.g. 2048 blocks of 4096 bytes
				// is 8 MB, below CACHE_SIZE, so the space is reported as not enough.
				long availableBlocks = statFs.getAvailableBlocks();
				long blockSize = statFs.getBlockSize();
				long availableBytes = availableBlocks * blockSize;
				if (availableBytes / MB < CACHE_SIZE)
				{
					return SD_CARD_SPACE_NOT_ENOUGH;
				}
				else
				{
					return SD_CARD_AVAILABLE;
				}
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			return SD_CARD_NOT_AVAILABLE;
		}

		// Reached only when the StatFs query throws; the card is then reported as available.
		return SD_CARD_AVAILABLE;
	}

	public static int dipToPixel(int dip)
	{
		// Adding 0.5 before truncation rounds to the nearest pixel; e.g. 11 at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dip * scale + 0.5f);
	}
	
	/**
	 * @param value
	 *            ---需要获取长度的字符串
	 * @return 字符串的GBK字节数的一半（向上取整）
	 */
	public static int getTextLength(String value)
	{
		int valueLength = 0;
		int charLength = 0;
		try
		{
			// Decoding the GBK bytes as ISO8859-1 yields one char per byte, so length() is the GBK
			// byte count. For example, two ASCII letters and one Chinese character give 4 bytes
			// and a result of 2, while three ASCII letters give 3 bytes, which rounds up to 2. An
			// unsupported encoding leaves the result at 0.
			charLength = new String(value.getBytes("GBK"), "ISO8859-1").length();

			valueLength = charLength / 2;
			if (charLength % 2 == 1)
			{
				valueLength++;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return valueLength;
	}
	
	public static void removeImageCache(String url) {
		// Looks in the same folder that getImageCacheDir returns and uses the MD5 of the URL as
		// the file name, so cached images must be named the same way to be found.
		File f = new File(CommonUtil.getKshareRootPath() + "/" + "cache", Md5Utils.md5String(url));
		if (f.exists()) {
			f.delete();
		}
	}
	
	public static String getKshareRootPath() {
		// This default survives only when the cache-directory lookup throws ACException.
		String rootPath = "/sdcard/kshare";

		if (checkSdCard()) {
			rootPath = Environment.getExternalStorageDirectory().getPath()
					+ "/kshare";
		} else {
			try {
				rootPath = KShareApplication.getInstance().getApp().getCacheDir()
						.getPath()
						+ "/kshare";
			} catch (ACException e) {
				e.printStackTrace();
			}
		}
		
		ULog.d("path", "path="+rootPath);

		return rootPath;
	}
	
	public static boolean checkSdCard() {
		String status = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		}

		return false;
	}
	
	public static String getCacheDir() {
		return getKshareRootPath() + "/cache/";
	}
	
	public static String getSongLyricPath() {
		return getKshareRootPath() + "/music/lyric/";
	}
	
	public static String getSavePicPath() {
		return getKshareRootPath() + "/picture/";
	}
	
	public static String getImageCacheDir() {
		return getKshareRootPath() + "/cache/";
	}
	
	public static String getRecordSongDir() {
		return getKshareRootPath() + "/records/";
	}
	
	public static String getSongsDir() {
		return getKshareRootPath() + "/songs/";
	}
	
	public static String getFanchangsDir() {
		return getKshareRootPath() + "/fanchangs/";
	}
	
	public static String getMessageDir() {
		return getKshareRootPath() + "/msgobj/";
	}
	
	public static String getLocalSongDir() {
		return getKshareRootPath() + "/localsong/";
	}
	
	public static String getDownloadDir() {
		return getKshareRootPath() + "/download/";
	}
	
	public static void killProcess(Context context){
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);		
	}
	
	/**
	 * For each folder, a plain file sitting at the path is deleted first, because mkdirs cannot
	 * create a directory over it; existing directories are left alone. getCacheDir and
	 * getImageCacheDir name the same folder, so the second check finds it already present. Results
	 * of delete and mkdirs are not checked, and the method returns false whatever happens.
	 */
	public static boolean initKsharePath() {
		File file = new File(getRecordSongDir());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}

		file = new File(getCacheDir());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}

		file = new File(getSongLyricPath());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}
		
		file = new File(getSavePicPath());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}
		
		file = new File(getImageCacheDir());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}
		
		file = new File(getSongsDir());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}
		
		file = new File(getMessageDir());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}
		
		file = new File(getLocalSongDir());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}
		
		file = new File(getDownloadDir());
		if (!file.isDirectory()) {
			if (file.isFile()) {
				file.delete();
				file.mkdirs();
			} else {
				file.mkdirs();
			}
		}

		return false;
	}
	
	public static byte[] readFromFile(String fileName, int offset, int len) {
		if (fileName == null) {
			return null;
		}

		File file = new File(fileName);
		if (!file.exists()) {
			ULog.i("CommonUtil", "readFromFile: file not found");
			return null;
		}

		// A len of -1 means read from offset to the end using the whole file length, with the long
		// length cast to int.
		if (len == -1) {
			len = (int) file.length();
		}

		ULog.d("CommonUtil", "readFromFile : offset = " + offset
				+ " len = " + len + " offset + len = " + (offset + len));

		// Rejects negative offsets, non-positive lengths (so an empty file read with -1 returns
		// null) and ranges past the end; e.g. a 100-byte file with offset 90 and len 20 fails
		// because 110 > 100.
		if (offset < 0) {
			ULog.e("CommonUtil", "readFromFile invalid offset:" + offset);
			return null;
		} else if (len <= 0) {
			ULog.e("CommonUtil", "readFromFile invalid len:" + len);
			return null;
		} else if ((offset + len) > (int) file.length()) {
			ULog.e("CommonUtil", "readFromFile invalid file len:" + file.length());
			return null;
		}

		byte[] value = null;
		try {
			RandomAccessFile raf = new RandomAccessFile(fileName, "r");
			// The buffer is assigned before seeking and reading, so an I/O failure after this
			// point returns a zero-filled or partly filled array instead of null.
			value = new byte[len];
			raf.seek(offset);
			raf.readFully(value);
			raf.close();
		} catch (Exception e) {
			ULog.e("CommonUtil",
					"readFromFile : errMsg = " + e.getMessage());
			e.printStackTrace();
		}
		return value;
	}
}
