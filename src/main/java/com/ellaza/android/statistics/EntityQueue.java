/*
 * An unbounded, thread-safe FIFO typed for statistics entities; it adds nothing to
 * LinkedBlockingQueue.
 */
package com.ellaza.android.statistics;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 统计数据在入库前排队的队列
 */
public class EntityQueue<E> extends LinkedBlockingQueue<E> {
	private static final long serialVersionUID = 1L;
}
