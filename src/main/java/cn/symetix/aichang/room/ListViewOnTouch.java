package cn.symetix.aichang.room;

/**
 * Callbacks that a list's touch handling can query for drag direction, whether listening is
 * active, and horizontal movement.
 */
public interface ListViewOnTouch {
	/**
	 * 判断滑动的方向（向下）
	 */
	public boolean OnDragDownMove();
	/**
	 * 判断滑动的方向（向上）
	 */
	public boolean OnDragUpMove();
	/**
	 * 判断监听是否生效
	 */
	public boolean OnDrag();
	/**
	 * 判断触发的坐标（x轴的滑动位移）
	 */
	public boolean OnDragXMove();
}
