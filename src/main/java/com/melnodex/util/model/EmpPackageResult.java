/*
 * China Telecom EmpPackageResp: the status and the fee type (fee_type) of the package ordered
 * through EMP.
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class EmpPackageResult extends BaseResult {
    public String feeType;
}
