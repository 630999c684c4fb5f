/*
 * Products a China Unicom number has subscribed (/v1/product/qrySubedProductsNoToken).
 * subscribed is true only when the reply lists the VIP product "0000001599".
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class SubedProductsResult extends BaseResult {
    public boolean subscribed;
}
