/*
 * Builds the JSON command text for one action, carrying the logged-in user's phone, VIP and
 * ring-back flags and, when a ring is given, that ring's details.
 */
package com.melnodex.util.cmcc;

import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.util.StringUtils;

import app.util.log.Logger;
import com.melnodex.modules.ModuleRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class CmccJsonUtils {
    /**
     * Returns null when there is no user, the number is empty, or JSON building fails. For action
     * x with no ring the text holds action x and data with phone, vipState 1 for a bound id, and
     * cailingState.
     */
    public static String buildActionJson(String action, RingData ring) {
        LoginInfo userInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if (userInfo == null || StringUtils.isEmpty(userInfo.getPhoneNum())) {
            return null;
        }
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("phone", userInfo.getPhoneNum());
            dataObj.put("vipState", userInfo.hasBindId() ? 1 : 0);
            dataObj.put("cailingState", userInfo.isCailingOn() ? 1 : 0);
            // ringInfo uses the same four keys as the rinfo parameter of the order-ring URL.
            if (ring != null) {
                JSONObject ringInfo = new JSONObject();
                ringInfo.put("artist", ring.artist);
                ringInfo.put("valid", ring.cmccValidDate);
                ringInfo.put("name", ring.name);
                ringInfo.put("cid", ring.cmccId);
                dataObj.put("ringInfo", ringInfo);
            }
            JSONObject callObj = new JSONObject();
            callObj.put("action", action);
            callObj.put("data", dataObj);
            Logger.debug("CmccJsonUtils", "queryDefaultRingByApp: " + callObj.toString());
            return callObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
