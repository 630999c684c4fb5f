/*
 * China Telecom reply of /openapi/services/v3/vrbtservice/onekey/query_order: the order (orderNo,
 * mdn, packageId, state) with the outcome of opening the video cailing (openVrbtFlag,
 * openVrbtCode, openVrbtDesc) and of ordering the package (orderPackageFlag, orderPackageCode,
 * orderPackageDesc).
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class QueryOrderResult extends BaseResult {
    public String orderNo;
    public String mdn;
    public String packageId;
    public int state;
    public int openVrbtFlag;
    public String openVrbtCode;
    public String openVrbtDesc;
    public int orderPackageFlag;
    public String orderPackageCode;
    public String orderPackageDesc;
}
