/*
 * China Telecom reply of /openapi/services/v3/diyvrbtservice/diy/applydiy: only the status,
 * carried in code (res_code) and message (res_message).
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class DiyResult extends BaseResult {
}
