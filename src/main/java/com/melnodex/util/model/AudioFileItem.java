/*
 * One audio file of a China Telecom music product (music_product audioFileItemList): its size,
 * address, format, resource and content ids, bit rate and play time.
 */
package com.melnodex.util.model;

public class AudioFileItem {
    public int fileSize;
    public String address;
    public String format;
    public String resourceId;
    public String contentId;
    public int bitRate;
    public int playTime;
}
