/*
 * China Telecom UserPackageListResp for one package: isOpen is true when the user package reports
 * status "0" or "2", and stays false when the reply lists no package.
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class PackageStatusResult extends BaseResult {
    public boolean isOpen;
}
