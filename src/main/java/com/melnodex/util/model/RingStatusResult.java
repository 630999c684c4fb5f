/*
 * China Telecom queryRingStatueJTResponse: the state of a DIY cailing, with audioUrl, the address
 * of its audio.
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class RingStatusResult extends BaseResult {
    public String audioUrl;
}
