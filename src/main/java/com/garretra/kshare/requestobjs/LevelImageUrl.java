/*
 * Builds the query URL for a level or group image. A level id, a size code and a type go into a
 * parameter map, which is encoded onto the endpoint looked up for APIKey_GetLevelImgUrl. The
 * static helpers create a fresh instance for each call.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;

import java.util.HashMap;
import java.util.Map;

public class LevelImageUrl {

	public enum ImageSize{BIG,MID,SIM};

	public ImageSize size = ImageSize.SIM;
	
	public enum ImageType{Level,Group};
	public ImageType imageType = ImageType.Level;

	public int levelId = 0;
	
	public LevelImageUrl(int lid) {
		this.levelId = lid;
	}
	
	/**
	 * The size argument overwrites the size field, so the last requested size stays on the
	 * instance. For example, getUrl(MID, 7) sends lid=7, size=m and type=level.
	 */
	public String buildUrl(ImageSize requestedSize) {
		size = requestedSize;

		Map<String, String> params = new HashMap<String, String>();
		params.put("lid", levelId+"");
		
		switch(size) {
		case BIG:
			params.put("size", "b");
			break;
		case MID:
			params.put("size", "m");
			break;
		case SIM:
			params.put("size", "s");
			break;
		default:
			break;
		}
		
		switch(imageType) {
		case Group:
			params.put("type", "group");
			break;
		case Level:
			params.put("type", "level");
			break;
		}
		
		return KURL.urlEncode(ApiUrls.getUrl(APIKey.APIKey_GetLevelImgUrl),params, false);
	}
	
	public static String getUrl(ImageSize imageSize,int levelId) {
		return getUrl(imageSize,ImageType.Level,levelId);
	}
	
	public static String getUrl(ImageSize imageSize,ImageType type,int levelId) {
		LevelImageUrl url = new LevelImageUrl(levelId);
		url.imageType = type;
		return url.buildUrl(imageSize);
	}
}
