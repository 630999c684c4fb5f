/*
 * State of the China Unicom cailing base service of a number (/v2/ring/qryUserBasInfo,
 * userInfo.userStatus). Statuses "0", "2" and "4" count as open, as in ChinaUnicomUtils'
 * cached user state.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class UserBasInfoResult extends BaseResult {
    public String userStatus;
}
