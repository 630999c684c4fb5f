/*
 * The rings of a China Unicom user's ring box (/v2/ring/qryUserTone). userTones stays null when
 * the reply lists none.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class UserToneResult extends BaseResult {
    public RingConcise[] userTones;
}
