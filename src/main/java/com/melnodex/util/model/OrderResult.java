/*
 * China Telecom reply that carries an order number (order_no), with the status in code (res_code)
 * and message (res_message).
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class OrderResult extends BaseResult {
    public String orderNo;
}
