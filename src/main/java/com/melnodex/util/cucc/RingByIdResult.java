/*
 * China Unicom reply of /v1/ring/qryRingById. ring is always set by the parser, with empty
 * fields when the reply carries no ring.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class RingByIdResult extends BaseResult {
    public RingInfo ring;
}
