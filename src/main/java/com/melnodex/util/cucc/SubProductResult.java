/*
 * China Unicom reply to a product subscription. /v1/product/subProduct fills product; the
 * second-confirm order (/secondConfirm/order) fills confirmUrl, the page where the user confirms
 * the order, and orderId, which /secondConfirm/qryOrder then looks up.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class SubProductResult extends BaseResult {
    public ProductInfo product;
    public String confirmUrl;
    public String orderId;
}
