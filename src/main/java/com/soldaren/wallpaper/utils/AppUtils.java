/*
 * Static helpers that all hang off one application context set through setAppContext: resource
 * lookup by name through reflection on the package's R classes, device and install identifiers,
 * version strings, remote-config gated feature checks, wallpaper setting and storage paths. Most
 * getters cache their first result in static fields and return the cache afterwards, while some
 * cache only on success so a failure is retried on the next call. Methods that use appContext
 * without checking it need setAppContext to have run first.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.soldaren.wallpaper.kernel.DDLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();
    private static Context appContext = null;
    public static boolean enabled = true;
    
    private static String userId = null;
    private static String deviceModel = null;
    private static String cachedSerial = null;
    private static String cachedCpuSerial = null;
    private static String storageDir = null;
    private static int versionCode = 0;
    private static String versionName = null;
    private static String installSource = null; // 安装渠道
    private static String macAddress = null;
    public static boolean checkedFlag = true;
    private static String imei = null;
    private static String packageName;

    /**
     * Must run before the other helpers; it also caches the package name that getResId passes to
     * the reflection lookup.
     */
    public static void setAppContext(Context context) {
        appContext = context;
        if (appContext != null) {
            packageName = appContext.getPackageName();
        }
    }

    /**
     * Returns true only when the bitmap was applied without an exception; a failure to suggest the
     * desired size is logged and does not change the result. Synchronized so two callers never set
     * a wallpaper at the same time.
     */
    public synchronized static boolean setWallpaper(Bitmap bm, boolean bSuggestDesiredDimensions) {
    	boolean bRet = false;
        if (appContext != null && bm != null) {
        	WallpaperManager manager = WallpaperManager.getInstance(appContext);
            bRet = true;
            if (bSuggestDesiredDimensions) {
                try {
                    manager.suggestDesiredDimensions(bm.getWidth(), bm.getHeight());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        	try {
    			manager.setBitmap(bm);
    			
    			// On devices whose brand is xiaomi the same bitmap is applied a second time.
    			if ("xiaomi".equalsIgnoreCase(android.os.Build.BRAND)) {
				    manager.setBitmap(bm);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			bRet = false;
    		}
            
        } 
        return bRet;
    }

    /**
     * 统计日志
     */
    public static boolean reportEvent(String eventName) {
        boolean bRet = false;
        // Sends nothing and returns false for a missing context or an empty event name.
        if (appContext != null && eventName != null && eventName.length() != 0) {
            MobclickAgent.onEvent(appContext, eventName);
            bRet = true;
        }
        return bRet;
    }

    /*
     * 根据"R.类型.名称"格式的字符串获取资源id，失败时返回0
     */
    public static int getResId(String res) {
        int resId = 0;

        if (appContext == null) {
            DDLog.info("getResouceId", "mAppContext = null.");
            return resId;
        }
        // Expects exactly three dot-separated parts starting with R, e.g. "R.layout.item" gives
        // type layout and name item; only the listed types are resolved, so "R.color.x" returns 0.
        String parts[] = res.split("\\.");
        if (parts.length != 3) {
            DDLog.info("getResouceId", "res.length = " + parts.length);
            return resId;
        }
        if (!parts[0].equals("R")) {
            DDLog.info("getResouceId", "res[0] = " + parts[0]);
            return resId;
        }
        if (parts[1].equals("id") || parts[1].equals("drawable") || parts[1].equals("layout")
                || parts[1].equals("style") || parts[1].equals("anim") || parts[1].equals("string")
                || parts[1].equals("styleable") || parts[1].equals("menu")) {
            DDLog.info("getResouceId", "res[1] = " + parts[1]);
            resId = AppUtils.getResourceIdByName(packageName == null ? appContext.getPackageName()
                    : packageName, parts[1], parts[2]);
        } else {
            DDLog.info("getResouceId", "failed, res[1] = " + parts[1]);
            return 0;
        }
        return resId;
    }
    /**
     * 根据package来设置的资源的名字获取到对应的资源id
     * @param mPackage ： package名称
     * @param type ：对应找的资源的类型
     * @param resourceName ：对应找的资源的名称
     */
    public static int getResourceIdByName(String mPackage, String type, String resourceName){
    	// Finds the nested class of package.R whose name after '$' matches the type, e.g. R$layout
    	// for "layout", then reads its static int field named resourceName. Every reflection
    	// failure is logged and leaves the result at 0, as does an unknown type.
    	int id = 0;
    	try {
    		Class rClass = Class.forName(mPackage + ".R");
    		Class[] nestedClasses = rClass.getClasses();
    		
    		Class resclass = null;
    		for(int  i = 0 ; i < nestedClasses.length; i++){
    			if (nestedClasses[i].getName().split("\\$")[1].equals(type)) {
    				resclass = nestedClasses[i];
    				break;
    			}
    		}
    		if (resclass != null) {
    			id = resclass.getField(resourceName).getInt(resclass);
    		}
    	} catch (ClassNotFoundException e) {
    		e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (SecurityException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	} catch (NoSuchFieldException e) {
    		e.printStackTrace();
    	}
    	return id;
    }

    public static String getUserId() {
    	// Exceptions from loadUserId are swallowed, and a failed lookup is cached as DEFAULT_USER,
    	// so later calls never try the IMEI or CPU serial again.
    	if (userId == null) {
    		try {
    			loadUserId();	
    		} catch (Exception e) {
    		}
    		if (userId == null) {
    			userId = "DEFAULT_USER";
    		}
    	}
        return userId;
    }

    /**
     * 通过imei或CPU序列号读取用户ID
     */
    public static void loadUserId() {
        // Prefers the IMEI; the CPU serial is consulted only when getImei returns null.
        if (appContext == null) return;
        String imei = AppUtils.getImei();
        if (imei == null) {		
        	String cpuSerial = readCpuSerial();
        	if (cpuSerial != null && !cpuSerial.equals("")) {
        		userId = cpuSerial;
        	}
        } else {
        	userId = imei;
        }
    }

	/**
	 * Runs cat /proc/cpuinfo and scans up to 99 lines for the first one containing Serial,
	 * returning the trimmed text after its first colon, e.g. "Serial : X" gives "X". Returns null
	 * when no such line is found or reading fails.
	 */
	private static String readCpuSerial() {
		Process process = null;
		String cmd = "cat /proc/cpuinfo";
		InputStreamReader ir = null;
		LineNumberReader input = null;
		String result = null;

		try {
			process = Runtime.getRuntime().exec(cmd);
			ir = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(ir);
			String line = null; 
			int count = 1;
			while (count < 100 && (line = input.readLine()) != null) {
				if (line.indexOf("Serial") >= 0) {
					result = line.substring(line.indexOf(":") + 1,line.length()).trim();
					break;
				}
				count++;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

    /**
     * 获取设备信息，该设备以品牌、产品名、型号组成
     */
    public static String getDeviceModel() {
        if (deviceModel == null) {
            // Cached as brand, product and model joined by '>'.
            deviceModel = "" + android.os.Build.BRAND + ">" // 品牌
                    + android.os.Build.PRODUCT + ">" // 产品名
                    + android.os.Build.MODEL; // 型号
            if (deviceModel == null) {
                deviceModel = "Unknown_Model";
            }
        }
        return deviceModel;
    }

    /**
     * 获取版本名和安装渠道
     */
    public static String getInstallSource() {
        // Builds prefix + versionName + "_" + channel + suffix from string resources, the package
        // version and the UMENG_CHANNEL meta-data. The channel stays unknown when there is no
        // meta-data bundle; a bundle without the key yields null, which concatenates as "null".
        // The channel checks in isNoBeautyVersion depend on this "_" + channel part.
        if (installSource == null) {
            String channel ="unknown";
            try {
            	PackageInfo packageInfo =  appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);  
                ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA); 
                if(appInfo != null) { 
                	Bundle bundle = appInfo.metaData;                           
			    	if(bundle != null) {      
			    		channel = bundle.getString("UMENG_CHANNEL");
			    		DDLog.info(TAG, "channel = " + channel);
			    	}                       
                }                 

            	String packageVersionName = packageInfo.versionName;
            	installSource = appContext.getResources().getString(getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_app_version_prefix"))
    	                + packageVersionName
                        + "_" + channel
    		            + appContext.getResources().getString(getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_install_source_suffix"));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                return (appContext.getResources().getString(getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_app_version_prefix"))
                        + "0.0.0.0"
                        + appContext.getResources().getString(getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_install_source_suffix")));
            }
        }
        DDLog.info(TAG, "mInstallSrc = " + installSource);

        return installSource;
    }
    
    /**
     * 获取当前的版本信息
     */   
    public static String getVersionName() {
        if (versionName == null) {
        	try {
        		PackageInfo packageInfo =  appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);  
                versionName = appContext.getResources().getString(getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_app_version_prefix"))
                        + packageInfo.versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                return (appContext.getResources().getString(getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_app_version_prefix"))
                        + "0.0.0.0");
            }
        }

        return versionName;
    }   

    public static int getVersionCode() {
    	// 0 doubles as not loaded, so a failed lookup is retried on every call.
    	if (versionCode == 0) {
	        PackageInfo packageInfo;
			try {
				packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				if(packageInfo != null){
					versionCode = packageInfo.versionCode;
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}  
	        
    	}
        return versionCode;
    }

    /**
     * 获取当前英文应用名称 
     */
    public static String getEnglishName() {
        return appContext.getResources().getString(getResourceIdByName(appContext.getPackageName(), "string", "wallpaperdd_english_name"));
    }

    /**
     * 判断是否是不带美女功能的安装包。
     */
    public synchronized static boolean isNoBeautyVersion() {
        // Returns true only when all of these hold: the install source names one of the three
        // channels, the first-start time stored in preferences is at most 7200000 ms old, and the
        // installed version name appears in the semicolon-separated no_beauty remote value, e.g.
        // "1.0;1.1" matches version 1.1. A missing first-start preference defaults to now, so it
        // counts as inside the window.
        String installSrc = AppUtils.getInstallSource();
        if (installSrc != null && // 仅限安卓市场、百度、91渠道
                (installSrc.contains("_anzhuo")
                || installSrc.contains("_baidu")
                || installSrc.contains("_91ch"))
                && appContext != null) {
            long curTime = System.currentTimeMillis();
            long firstStart = PrefUtils.getLong2(appContext, "pref_first_start_time", curTime);
            // 仅在首次启动后两小时内生效
            if (curTime - firstStart > 7200000L) {
                return false;
            }

            String versionName = null;
            try {
                PackageInfo packageInfo =  appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

                versionName = packageInfo.versionName;
            } catch (NameNotFoundException e) {
                return false;
            }

            String noBeautyVersion = MobclickAgent.getConfigParams(appContext,"no_beauty");
            String [] noBeautyVersions = noBeautyVersion.split(";");
            for (int i=0; i<noBeautyVersions.length; i++) {
                if (versionName.equals(noBeautyVersions[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same gates as isNoBeautyVersion, reading the version list from the show_alert_when_click_ad
     * remote value instead.
     */
    public synchronized static boolean isAlertOnAdClickVersion() {
        String installSrc = AppUtils.getInstallSource();
        if (installSrc != null && // 仅限安卓市场、百度、91渠道
                (installSrc.contains("_anzhuo")
                        || installSrc.contains("_baidu")
                        || installSrc.contains("_91ch"))
                && appContext != null) {
            long curTime = System.currentTimeMillis();
            long firstStart = PrefUtils.getLong2(appContext, "pref_first_start_time", curTime);
            // 仅在首次启动后两小时内生效
            if (curTime - firstStart > 7200000L) {
                return false;
            }

            String versionName = null;
            try {
                PackageInfo packageInfo =  appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

                versionName = packageInfo.versionName;
            } catch (NameNotFoundException e) {
                return false;
            }

            String noBeautyVersion = MobclickAgent.getConfigParams(appContext,"show_alert_when_click_ad");
            String [] noBeautyVersions = noBeautyVersion.split(";");
            for (int i=0; i<noBeautyVersions.length; i++) {
                if (versionName.equals(noBeautyVersions[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    public static NetworkInfo getActiveNetworkInfo() {
        // Returns null before setAppContext; otherwise whatever the connectivity service reports
        // as active, which is null when no network is up.
        if (appContext == null) {
            return null;
        }

        ConnectivityManager conMan = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return conMan.getActiveNetworkInfo();
    }
    
    public static String getMacAddress() {
        // The address is looked up only while the cache is empty; once the MAC_ADDR_UNAVAILABLE
        // placeholder is stored it is returned from then on without another lookup.
        if ((macAddress == null || macAddress.length() == 0) 
                && appContext != null) {
            WifiManager wifiMan = (WifiManager) appContext
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                macAddress = wifiMan.getConnectionInfo()
                        .getMacAddress();
            }
        }

        if (macAddress == null || macAddress.length() == 0) {
            macAddress = "MAC_ADDR_UNAVAILABLE";
        }

        return macAddress;
    }
    
    public synchronized static String getImei() {
        if (appContext == null) {
            return null;
        }
        // A null device id leaves the cache empty, so the telephony service is asked again on the
        // next call.
        if (imei == null) {
            TelephonyManager telephonyManager =  (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);  
            if (telephonyManager == null) {
                return null;
            }
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    /* 获取应用程序的上下文 */
    public static Context getAppContext() {
        return appContext;
    }
    
    /* 获取文件从URI */
    public static File getFileFromUri(String uri, Activity act) {
    	// Resolves a content URI to the path in the MediaStore DATA column and returns the file
    	// only if it exists as a regular file. The cursor comes from the activity's managedQuery
    	// and is closed here only on SDK versions below 14.
    	Uri contentUri = Uri.parse(uri);
    	String[] proj = { MediaStore.Images.Media.DATA };
        Cursor actualimagecursor = act.managedQuery(contentUri,proj,null,null,null); 
        int actual_image_column_index = actualimagecursor
        		.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor .getString(actual_image_column_index);
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
            actualimagecursor.close();  
        }  
        
        File f = new File(img_path);
        if (f.isFile() && f.exists()) {
            return f;
        }
        else {
        	return null;
        }
    }

    /* 获取存放APP资源的路径，这里指的是一级目录，目前存放在sdcard上 */
    public static String getSoftDir() {
        // The directory is cached only after it is found or created, so a failed mkdirs is retried
        // next call; nothing is returned but null while no path is cached and external storage is
        // not mounted.
        if (storageDir == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File sdRootPath = Environment.getExternalStorageDirectory();
            String tmpStorageDir = sdRootPath.toString() +
                    "/exampleapp/Ring/wallpaper/";      
            DDLog.info(TAG, TAG + ": soft dir = " + tmpStorageDir);
            File dir = new File(tmpStorageDir);
            boolean isDirectory = dir.isDirectory();
            DDLog.info(TAG, TAG + ": b1 = " + Boolean.toString(isDirectory));

            if (!isDirectory) {
                boolean created = dir.mkdirs();      
                DDLog.info(TAG, TAG + ": b2 = " + Boolean.toString(created));
                if (created) {
                    storageDir = tmpStorageDir;                	
                }
            } else {
                storageDir = tmpStorageDir;
            }
        }
        
        return storageDir;
    }

    public static synchronized boolean isPackageInstalled(String packageName) {
        // Any package manager lookup failure counts as not installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    
    public static String getAttributeValue(NamedNodeMap attributes, String attrName) {
        // Returns an empty string rather than null when the attribute is absent or has no value.
        Node node = attributes.getNamedItem(attrName);
        if (node == null) {
            return "";
        }
        else {
            String value = node.getNodeValue();
            if (value == null) {
                return "";
            }else {
                return value;
            }
        }
    }
    
    public static final int[]  getStyleableArray(Context context, String arrayName) {   
        try {     
            // Reads the static int[] field with the given name from the package's R$styleable
            // class by reflection; returns null when no field matches or anything is thrown.
            Class<?> cls = Class.forName(context.getPackageName() + ".R$styleable");     
                Field[] fields = cls.getFields();    
                for (Field field : fields) {    
                    if (field.getName().equals(arrayName)) {    
                    return (int[])field.get(null);    
                }    
            }    
            return null;    
        } catch (Throwable e) {   
        }  
        return null;
    }
}
