/*
 * Callback for a click on a room message row or on its icon, given the message and its list
 * position.
 */
package cn.symetix.aichang.room;

import cn.symetix.aichang.room.message.LiveMessage;

public interface OnRoomMessageClickListener
{

    public void OnItemClick(LiveMessage message, int position);

    public void OnItemIconClick(LiveMessage message, int position);
}
