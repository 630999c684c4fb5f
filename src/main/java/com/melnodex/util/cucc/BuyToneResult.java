/*
 * China Unicom reply to a ring purchase (/secondConfirm/buyTone): only the status, carried in
 * code (returnCode) and message (description).
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class BuyToneResult extends BaseResult {
}
