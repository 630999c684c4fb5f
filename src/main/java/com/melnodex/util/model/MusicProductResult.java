/*
 * China Telecom music_product reply: the status and the 128 kbit/s audio files of the product
 * (audioFileList).
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

import java.util.List;

public class MusicProductResult extends BaseResult {
    public List<AudioFileItem> audioFileList;
}
