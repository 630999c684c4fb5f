/*
 * One ring of a China Telecom ring box (queryRingResponse ring_item: ringId, ringName, author,
 * validDate cut to its first 10 characters).
 */
package com.melnodex.util.model;

public class RingItem {
    public String ringId;
    public String ringName;
    public String author;
    public String validDate;
}
