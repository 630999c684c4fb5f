/*
 * A reply that hands back one token: the unikey of /v1/uerNetInfo/genUnikey (apiclient
 * ChinaUnicomUtils, which UserInfoManagerImpl passes on to queryUserMobile) and the access token
 * of /v1/token/codeAuthToken (chinaunicom ChinaUnicomUtils).
 */
package com.melnodex.util.result;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class TokenResult extends BaseResult {
    public String token;
}
