/*
 * Home province of a China Unicom number (/v1/unicomAccount/qryUserLocation, or the copy cached
 * under <phone>_provinceId / <phone>_provinceName). provinceId is matched against the online
 * province list by ChinaUnicomUtils.isProvinceSupported.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class LocationResult extends BaseResult {
    public String provinceId;
    public String provinceName;
}
