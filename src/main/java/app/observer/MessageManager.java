/*
 * Keeps one node per nesting level of synchronous notification, holding the message key, the
 * observer cursor and the observer count, so observers added or removed mid-notification keep the
 * cursor valid. Callers push a level before walking observers and pop it afterwards; the static
 * state has no locking.
 */
package app.observer;

import app.util.log.Logger;

import java.util.ArrayList;

/**
 * 管理嵌套通知时的通知节点
 *
 */
public class MessageManager {
	private static ArrayList<MessageNode> nodePool	= new ArrayList<MessageNode>(2);	// 通知节点池(减少对象创建)
    // 当前嵌套层数(嵌套通知时层数递增, 跳出时层数递减)
	private static int depth = 0;

	static {
		// 预先初始化通知节点
		for (int i = 0; i < 2; i++) {
			nodePool.add(new MessageNode());
		}
	}

	/** 通知节点, 记录嵌套通知时各层的数据 */
	public static final class MessageNode {
		public int key;    // 通知类型
		public int position;    // 记录当前观察者的索引
        public int refCount;  // 当前正在同步通知的观察者数量
	}

    public static void incrementCount(int key) {
		for (int i = 0; i < depth; ++i) {
			MessageNode node = nodePool.get(i);
			if (node.key == key) {
				node.refCount++;
			}
		}
    }

	public static void decrementCount(int key, int removedIndex) {
        // 在当前层计数递减
        for (int k = 0; k < depth; ++k) {
			MessageNode node = nodePool.get(k);
			if (node.key == key) {
				node.refCount--;
				// Removing at or before the cursor shifts it back one: position 3 with index 1
				// removed becomes 2, so the observer that slid into the old slot is not skipped.
				if (removedIndex <= node.position) {
					node.position--;
				}
			}
        }
    }

	/** 跳出上一层通知嵌套 */
	public static void popLevel() {
		depth--;
	}

	/** 进入当前层的同步通知 */
	public static MessageNode pushLevel(int key, int count) {
		MessageNode node;
		int size = nodePool.size();
		// The pool is full at this depth, so it grows by one node, which later pushes reuse.
		if (depth == size) {
			node = new MessageNode();
			nodePool.add(node);
			Logger.warn("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
		} else {
			node = nodePool.get(depth);
		}

		// 记录当前层的数据
		node.key = key;
        node.position = 0;
		node.refCount = count;

		depth++; // 通知嵌套层数递增
		return node;
    }
}
