/*
 * Resolves and creates the app's storage directories and file paths on external storage, chosen by
 * small integer ids. getSoftDir resolves the app's external cache directory once, and getSdcardDir
 * resolves the external storage root. getDir and getFilePath build paths from these two roots by
 * appending fixed subpaths. They memoize results in 50-slot arrays only once both roots are known,
 * so a lookup made while storage is unmounted is computed again later. initDirs makes sure the
 * cache, log and recordings directories exist.
 */
package com.melnodex.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.util.log.Logger;

import com.melnodex.cailing.RingDDApp;

import java.io.File;

public class DirManager {
	/**
	 * App-specific external cache path ending in "/", or null until storage is mounted and the
	 * directory exists or could be created.
	 */
	public static String softDir = null;
	public static String sdcardDir = null;
	/**
	 * Memo of getDir results indexed by id; a slot is filled only when the directory exists or was
	 * just created and both roots are resolved.
	 */
	private static String[] cacheDirs = new String[50];
	/**
	 * Memo of getFilePath results indexed by id.
	 */
	private static String[] pathCache = new String[50];

	/**
	 * Returns true only if ids 2, 4 and 3 all end up as directories. isDirectory is checked first
	 * because mkdirs returns false for a directory that already exists.
	 */
	public static boolean initDirs() {
		if (softDir == null)
			softDir = getSoftDir();

		boolean cacheDirOk, logDirOk,recordingsDirOk;

		File file = new File(getDir(2));
		if (file.isDirectory() || file.mkdirs())
			cacheDirOk = true;
		else
			cacheDirOk = false;
		
		file = new File(getDir(4));
		if (file.isDirectory() || file.mkdirs())
			logDirOk = true;
		else 
			logDirOk = false;
		
		file = new File(getDir(3));
		if (file.isDirectory() || file.mkdirs())
			recordingsDirOk = true;
		else
			recordingsDirOk = false;

		return cacheDirOk && logDirOk&&recordingsDirOk;
	}

    /**
     * Returns the memoized path when present, without checking the disk again. Otherwise the path
     * is built from the id, and unknown ids give "". For example, with a soft dir of "/a/", id 4
     * gives "/a/log/".
     */
    public static String getDir(int i) {
        if (cacheDirs[i] != null)
            return cacheDirs[i];

        String szResult;
        switch (i) {
            default:
                szResult = "";
                break;
            // Id 5 is a "lib" folder beside the app's internal files directory, taken from that
            // directory's parent. If getFilesDir gives null, the parent of the private directory
            // from Context.getDir("lib") is used instead.
            case 5: {
                File nativeDir = RingDDApp.getInstance().getFilesDir();
                if (null != nativeDir) {
                    szResult = FileUtils.getParentPath(nativeDir
                            .getAbsolutePath()) + File.separator + "lib";
                } else {
                    nativeDir = RingDDApp.getInstance().getDir("lib",
                            Context.MODE_PRIVATE);
                    if (null != nativeDir) {
                        szResult = FileUtils
                                .getParentPath(nativeDir.getAbsolutePath())
                                + File.separator + "lib";
                    } else {
                        szResult = "";
                    }
                }
                break;
            }
            case 2:
                szResult = getSoftDir() + "cache/";
                break;
            case 0:
                szResult = getSdcardDir();
                break;
            case 1:
                szResult = getSoftDir();
                break;

            case 3:
                szResult = getSoftDir() + "recordings/";
                break;
            case 8:
            	szResult = getSdcardDir() + "ringbox/ringdata/recordings/";
            	break;
            case 4:
            	szResult = getSoftDir() + "log/";
            	break;
            case 6:
            	szResult = getSoftDir() + "temp/";
            	break;
            case 7:
            	szResult = getSoftDir() + "splash_pic/";
            	break;
            case 9:
                szResult = getSdcardDir() + "ringbox/ringdata/ringtone/";
                break;
            case 10:
                szResult = getSoftDir() + "newslib/";
                break;
        }

        // A trailing separator is added so callers can append file names directly; the id 5 path
        // is the one built without one.
        if (!TextUtils.isEmpty(szResult)
                && !szResult.endsWith(File.separator)) {
            szResult = szResult + File.separator;
        }

        if (szResult == null)
            return null;

        // The directory is created on demand. If mkdirs fails, the slot stays empty, so the next
        // call tries again.
        File tParent = new File(szResult);
        if (!tParent.exists()) {
            try {
                if (tParent.mkdirs()) {
                    if ((i < 50) && (getSdcardDir() != null)
                            && (getSoftDir() != null))
                        cacheDirs[i] = szResult;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if ((i < 50) && (getSdcardDir() != null) && (getSoftDir() != null))
                cacheDirs[i] = szResult;
        }

        return szResult;
    }
	/**
	 * Ids 0 and 1 name files in the soft dir, ids 2 to 4 name XML files under ringbox/ringdata of
	 * the storage root, and any other id gives "".
	 */
	public static String getFilePath(int i) {
		if (pathCache[i] != null)
			return pathCache[i];

		String ret = "";
		switch (i) {
		case 0:
			ret = getSoftDir() + "config.tmp";
			break;
		case 1:
			ret = getSoftDir() + "adconfig.tmp";
			break;
		case 2:
			ret = getSdcardDir() + "ringbox/ringdata/make_ring.xml";
			break;
		case 3:
			ret = getSdcardDir() + "ringbox/ringdata/user_ring.xml";
			break;
		case 4:
			ret = getSdcardDir( ) + "ringbox/ringdata/collect_ring.xml";
			break;
		default:
			break;
		}
		// Unlike getDir, the path is memoized before anything on disk is checked, as soon as both
		// roots are known.
		if ((i < 50) && (getSdcardDir() != null) && (getSoftDir() != null))
			pathCache[i] = ret;
		// The ringbox/ringdata folder that ids 2 to 4 point into is created on every uncached
		// call, whatever the id.
		File dir = new File(getSdcardDir() + "ringbox/ringdata/");
		if (!dir.exists())
			if(dir.mkdirs()) {
				Logger.debug("DirManager", "create sdcard home dir");
			}
		return ret;
	}

	/**
	 * Resolved only while storage is mounted and getExternalCacheDir is non-null. The field is
	 * reset to null if the directory cannot be created, so later calls try again.
	 */
	private static String getSoftDir() {
		if (softDir == null)
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
                File f = RingDDApp.getContext().getExternalCacheDir();
				if (f != null) {
					softDir = f.toString() + "/";
					Logger.debug("DirManager", "DirManager: soft dir = " + softDir);
					File outFile = new File(softDir);
					if (!outFile
							.isDirectory()) {
						if (!outFile.mkdirs())
							softDir = null;
					}
				}
			}
		return softDir;
	}

	private static String getSdcardDir() {
		// Resolved once, only while storage is mounted; it stays null, and is retried on later
		// calls, otherwise.
		if (sdcardDir == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = Environment.getExternalStorageDirectory();
			if (f != null)
				sdcardDir = f.toString() + "/";
		}
		return sdcardDir;
	}

	/**
	 * Reads the storage state on every call, with no caching; returns false if the query throws.
	 */
	public static boolean isSdcardMounted() {
		boolean isMount = false;
		try {
			isMount = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMount;
	}
	
}
