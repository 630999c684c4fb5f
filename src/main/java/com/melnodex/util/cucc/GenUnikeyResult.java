/*
 * China Unicom reply of /v1/uerNetInfo/genUnikey: the unikey that /v1/uerNetInfo/qryUserMobile
 * takes to look up the number of the current network user.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class GenUnikeyResult extends BaseResult {
    public String unikey;
}
