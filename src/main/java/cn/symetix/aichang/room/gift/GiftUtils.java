package cn.symetix.aichang.room.gift;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.SharedPreferencesUtil;

import com.garretra.kshare.requestobjs.e;
import com.garretra.kshare.requestobjs.f;

import java.util.HashMap;
import java.util.List;

public class GiftUtils {
	
	public static f mGifts;
	
	public static HashMap<String, e> mHashGifts ;
	
	public static HashMap<String, e> mExtendGifts ;
	
	public static String fileName = "gift_classic_file";

	private static void InitGifts(){
		if (mHashGifts == null) {
			mHashGifts = new HashMap<String, e>();
		}
		
		if (mHashGifts.size() == 0) {
			f gifts = null;
			try {
				gifts = (f)SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance().getApp(), fileName);
			} catch (ACException e) {
				e.printStackTrace();
			}
			if (gifts != null) {
				for (int i = 0; i < gifts.g(); i++) {
					e gift = gifts.a(i);
					if (gift != null) {
						mHashGifts.put(gift.b_3, gift);
					}
				}
			}
		}
	}

	public static void resetHash(){
		if(mHashGifts != null)
			mHashGifts.clear();
	}
	
	public static e getGift(String giftid){
		InitGifts();
		
		e gift =  mHashGifts.get(giftid);
		if(gift == null && mExtendGifts != null){
			gift = mExtendGifts.get(giftid);
		}
		return gift;
	}

	public static void  putGift(e gift){
		if (gift == null)
			return;
		if (mExtendGifts == null) {
			mExtendGifts = new HashMap<String, e>();
		}
		mExtendGifts.put(gift.b_3, gift);
	}
	
	public static void  putGifts(List<e> extendGifts){
		if (extendGifts == null || extendGifts.size() == 0)
			return;
		if (mExtendGifts == null) {
			mExtendGifts = new HashMap<String, e>();
		}
		for (e g : extendGifts) {
			mExtendGifts.put(g.b_3, g);
		}
	}
	
}
