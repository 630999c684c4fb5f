/*
 * Decides from an XML document whether the start-up ad should show and, if so, keeps its links and
 * display time. The constructor parses once, and parseConfig reads only the first startad element.
 * The ad is rejected when the app version, the current hour or the install channel falls outside
 * what the element's attributes allow. Fields are filled only after all three checks pass, so the
 * getters return null when the ad is disabled.
 */
package com.melnodex.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.util.log.Logger;

/**
 * Start ad config. Supports filtering by version, time and disabled channels.
 */
public class StartAdConfig {
	
	/**
	 * Raw display duration from min_time; getMinTime clamps it to 1 through 5.
	 */
	private int minTime;
	private String adUrl;
	private String apkUrl;
	private String packageName;
	private String appName;
	private String bigUrl;//广告大图
	
	private String adConfig;
	
	private boolean enabled;

	/**
	 * Null or empty xml skips parsing and leaves enabled false.
	 */
	public StartAdConfig(String xml){
		this.adConfig = xml;
		if (!TextUtils.isEmpty(xml))
			enabled = parseConfig();
	}
	
	@SuppressLint("SimpleDateFormat") 
	private synchronized boolean parseConfig()
	{
		Logger.debug("StartAdConfig", "***************begin read adconfig");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，避免解析外部实体
			try {
				// Refusing DOCTYPE blocks external entity expansion; a parser without this feature
				// only logs the exception, and parsing goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(new InputSource(new StringReader(adConfig)));
			Element elem = dom.getDocumentElement();
            Logger.debug("StartAdConfig", "parse StartAd config");
			
			// Only the first startad element anywhere under the root is used; with none, the
			// method falls through to disabled.
			NodeList startAdList = elem.getElementsByTagName("startad");

			if (startAdList != null && startAdList.getLength() > 0) {
				Node node = startAdList.item(0);
				NamedNodeMap attrMap = node.getAttributes();

				// 版本号过滤
				String start_ver = DeviceInfo.getStringAttrOrDefault(attrMap,"start_ver", "0.0.0.0");
                if(TextUtils.isEmpty(start_ver)){
                    start_ver = "0.0.0.0";
                }
				String end_ver = DeviceInfo.getStringAttrOrDefault(attrMap,"end_ver", "9.9.9.9");
                if(TextUtils.isEmpty(end_ver)){
                    end_ver = "9.9.9.9";
                }

				String cur_version = DeviceInfo.getVersionName();
                Logger.debug("StartAdConfig", "start_ver:" + start_ver + " end_ver:" + end_ver
                        + " cur_ver:" + cur_version);
				// compareVersion compares each part numerically, so 1.10.0 counts as newer than
				// 1.9.9.
				if (StringUtils.compareVersion(cur_version, start_ver) < 0
						|| StringUtils.compareVersion(cur_version, end_ver) > 0) {
                    Logger.debug("StartAdConfig", "return, 当前版本不在投放版本内");
					return false;
				}

				// 时间过滤
				String start_time = DeviceInfo.getStringAttr(attrMap,"start_time");
				String end_time = DeviceInfo.getStringAttr(attrMap, "end_time");

				// Fixed-width yyyyMMddHH strings sort like the times they encode, so compareTo
				// checks the window to the hour, inclusive at both ends, in the device's default
				// time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
				String cur_time = sdf.format(new Date());
                Logger.debug("StartAdConfig", "start_time:" + start_time + " end_time:" + end_time
                        + " cur_time:" + cur_time);
				if (cur_time.compareTo(start_time) < 0
						|| cur_time.compareTo(end_time) > 0) {
                    Logger.debug("StartAdConfig", "return, 当前时间不在广告投放期");
					return false;
				}

				// 渠道过滤
				String disable_src = DeviceInfo.getStringAttr(attrMap,"disable_src");
				String curSrc = DeviceInfo.getChannel();
                Logger.debug("StartAdConfig", "disable_src:" + disable_src + ", cursrc:" + curSrc );
				// A substring test: the ad is blocked when the channel name appears anywhere in
				// disable_src, including inside a longer channel name.
				if (disable_src.contains(curSrc)) {
                    Logger.debug("StartAdConfig", "return, cur src:" + curSrc + " 当前渠道禁止显示广告");
					return false;
				}

                String min_time = DeviceInfo.getStringAttr(attrMap, "min_time");
                Logger.debug("StartAdConfig", "ad duration:" + min_time);
                // 2 is passed as the fallback for min_time.
                minTime = IntParser.parseInt(min_time, 2);
				adUrl = DeviceInfo.getStringAttr(attrMap, "adurl");
				apkUrl = DeviceInfo.getStringAttr(attrMap,  "apkurl");
                packageName = DeviceInfo.getStringAttr(attrMap, "packagename");
                appName = DeviceInfo.getStringAttr(attrMap, "appname");
				bigUrl = DeviceInfo.getStringAttr(attrMap, "url_big");
				DeviceInfo.getStringAttr(attrMap,  "adtype");

                // Set here as well as returned; the constructor also stores the return value.
                enabled = true;
				
				Logger.debug("StartAdConfig", "*********load startad success, 应该显示广告**********");
				return true;
			}

			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e){
            e.printStackTrace();
        }
        Logger.debug("StartAdConfig", "***************end read adconfig 不显示广告");
        // Reached on any exception and when no startad element exists.
        enabled = false;
		return false;
	}

    /**
     * 广告是否开启
     * @return true: 启动广告开启, 反之关闭
     */
    public boolean isEnabled(){
        return enabled;
    }

	/**
	 * Clamps to 1..5, e.g. 8 gives 5 and 0 gives 1.
	 */
	public int getMinTime() {
		int min = minTime;
        min = min > 5 ? 5 : min; //上限5
        min = min < 1 ? 1 : min; //下限1
        return min;
	}

	public String getBigUrl() {
		return bigUrl;
	}

    public String getPackageName() {
        return packageName;
    }

    public String getAppName(){
        return appName;
    }

	public String getApkUrl() {
		return apkUrl;
	}

	 /**
    带参数获取广告链接
    */
	public String getAdUrlWithParams() {

        // Returns "" rather than null when no ad URL was parsed, which includes the case where the
        // ad is disabled.
        if(TextUtils.isEmpty(adUrl)){
            return "";
        }

		StringBuilder sb = new StringBuilder();
		// Chooses "&" or "?" by whether a query already exists; the MAC and IMEI are appended
		// without URL encoding.
		if (adUrl.contains("?")) {
			sb.append(adUrl);
			sb.append("&mc=");
			sb.append(DeviceInfo.getMacAddress());
			sb.append("&device_id=");
			sb.append(DeviceInfo.getImei());
		} else {
			sb.append(adUrl);
			sb.append("?mc=");
			sb.append(DeviceInfo.getMacAddress());
			sb.append("&device_id=");
			sb.append(DeviceInfo.getImei());
		}
		return sb.toString();
	}

}
