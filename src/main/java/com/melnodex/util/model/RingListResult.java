/*
 * China Telecom ring box (queryRingResponse, ring_item[] or a single ring_item) or default
 * cailing (defaultRingResponse, crbt_id_list, whose items carry only ringId). ringList stays null
 * when a defaultRingResponse names no cailing.
 */
package com.melnodex.util.model;

import com.melnodex.util.result.ResultTypes.BaseResult;

import java.util.List;

public class RingListResult extends BaseResult {
    public List<RingItem> ringList;
}
