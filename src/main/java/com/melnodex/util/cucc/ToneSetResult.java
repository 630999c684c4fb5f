/*
 * The tone settings of a China Unicom user (/v2/ringSetting/qryToneSet). toneSettings stays null
 * when the reply lists none.
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class ToneSetResult extends BaseResult {
    public ToneSetting[] toneSettings;
}
