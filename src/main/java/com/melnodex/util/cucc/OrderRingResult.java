/*
 * China Unicom reply to the 5G one-point ring order (/fusionManagement/orderRingOnePointMon):
 * only the status, carried in code (returnCode) and message (description).
 */
package com.melnodex.util.cucc;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class OrderRingResult extends BaseResult {
}
