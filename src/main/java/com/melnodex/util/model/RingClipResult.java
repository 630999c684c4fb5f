/*
 * China Telecom ringClipJTResponse (a cut cailing clip): the status, carried in code (res_code)
 * and message (res_message), and the clip's audio id and url.
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class RingClipResult extends BaseResult {
    public String audioId;
    public String audioUrl;
}
