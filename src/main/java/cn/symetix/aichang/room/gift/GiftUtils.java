/*
 * Keeps a process-wide gift lookup in two static maps keyed by groupId. The base map is filled
 * lazily from a serialized GiftListRequest read from the app file named by fileName. The extension
 * map is filled by callers through putGift and putGifts. getGift checks the base map first and
 * falls back to the extension map. resetHash empties the base map, so the next lookup reads the
 * file again.
 */
package cn.symetix.aichang.room.gift;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.SharedPreferencesUtil;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftListRequest;

import java.util.HashMap;
import java.util.List;

public class GiftUtils {
	
	public static GiftListRequest mGifts;
	
	public static HashMap<String, Gift> mHashGifts ;
	
	public static HashMap<String, Gift> mExtendGifts ;
	
	public static String fileName = "gift_classic_file";

	private static void initGifts(){
		if (mHashGifts == null) {
			mHashGifts = new HashMap<String, Gift>();
		}
		
		// An empty map triggers another read of the file on each call, whether it is fresh,
		// cleared by resetHash or left empty by a failed load.
		if (mHashGifts.size() == 0) {
			GiftListRequest gifts = null;
			try {
				gifts = (GiftListRequest)SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance().getApp(), fileName);
			} catch (ACException e) {
				e.printStackTrace();
			}
			if (gifts != null) {
				for (int i = 0; i < gifts.getGiftCount(); i++) {
					Gift gift = gifts.getGift(i);
					if (gift != null) {
						mHashGifts.put(gift.groupId, gift);
					}
				}
			}
		}
	}

	public static void resetHash(){
		if(mHashGifts != null)
			mHashGifts.clear();
	}
	
	public static Gift getGift(String giftid){
		initGifts();
		
		Gift gift =  mHashGifts.get(giftid);
		if(gift == null && mExtendGifts != null){
			gift = mExtendGifts.get(giftid);
		}
		return gift;
	}

	public static void  putGift(Gift gift){
		if (gift == null)
			return;
		if (mExtendGifts == null) {
			mExtendGifts = new HashMap<String, Gift>();
		}
		// A later gift with the same groupId replaces the earlier one in the extension map.
		mExtendGifts.put(gift.groupId, gift);
	}
	
	public static void  putGifts(List<Gift> extendGifts){
		if (extendGifts == null || extendGifts.size() == 0)
			return;
		if (mExtendGifts == null) {
			mExtendGifts = new HashMap<String, Gift>();
		}
		for (Gift g : extendGifts) {
			mExtendGifts.put(g.groupId, g);
		}
	}
	
}
