/*
 * The China Unicom state of one number, as ChinaUnicomUtils.checkCailingAndVip gathers it from
 * four lookups (each taken from the cache when one is kept): the cailing base service
 * (userBasInfo), the subscribed products (subedProducts), the network type (netType) and the
 * home province (location). Each slot holds the reply of its lookup, or the shared failure
 * result when that lookup failed; the getters only trust a slot that succeeded and has the
 * expected type, so a failed lookup reads as "not open".
 */
package com.melnodex.util.cucc;

import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class CuccCailingResult extends BaseResult {
    public BaseResult userBasInfo;
    public BaseResult subedProducts;
    public BaseResult netType;
    public BaseResult location;

    /**
     * 彩铃基础业务已开通：userStatus 为 "0"、"2" 或 "4"
     */
    public boolean isCailingOpen() {
        if (userBasInfo != null && userBasInfo.isSuccess() && userBasInfo instanceof UserBasInfoResult) {
            String status = ((UserBasInfoResult) userBasInfo).userStatus;
            return "0".equals(status) || "2".equals(status) || "4".equals(status);
        }
        return false;
    }

    /**
     * 已订购会员产品
     */
    public boolean isVip() {
        return subedProducts != null && subedProducts.isSuccess() && subedProducts instanceof SubedProductsResult
                && ((SubedProductsResult) subedProducts).subscribed;
    }

    /**
     * 联通4G网络，且在线参数 cucc_all_4g_open 未关闭：此时不论归属省份都可开通
     */
    public boolean isRegionSupported() {
        if (netType != null && netType.isSuccess() && netType instanceof UserNetTypeResult
                && "4".equals(((UserNetTypeResult) netType).netType)) {
            String all4gOpen = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getAppContext(), "cucc_all_4g_open");
            return !"false".equals(all4gOpen);
        }
        return false;
    }
}
