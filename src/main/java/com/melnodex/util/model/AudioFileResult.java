/*
 * China Telecom audioFileResponse (audio files of a ring): only the status, carried in code
 * (res_code) and message (res_message).
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class AudioFileResult extends BaseResult {
}
