/*
 * One audio file of a China Telecom music product (music_product audioFileItemList).
 */
package com.melnodex.util.model;

public class AudioFileItem {
}
