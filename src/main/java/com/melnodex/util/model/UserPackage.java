/*
 * One package of a China Telecom user (UserPackageListResp user_package): status "0" or "2"
 * means open.
 */
package com.melnodex.util.model;

public class UserPackage {
    public String status;
}
