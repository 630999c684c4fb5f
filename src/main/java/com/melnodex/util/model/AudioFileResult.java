/*
 * China Telecom audioFileResponse (audio files of a ring): the status, carried in code (res_code)
 * and message (res_message), and the chosen file's address, bit rate and format.
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class AudioFileResult extends BaseResult {
    public String address;
    public int bitRate;
    public String format;
}
