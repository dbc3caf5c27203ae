/*
 * Bounded scheduler for generic tasks. Producers add items to an ordered pending list with offer
 * or insertFirst. Consumer threads call take, which blocks until a pending item exists and fewer
 * than maxRunningSize items are running, then moves the head into the running list. A finished or
 * cancelled item must be removed with removeRunningTask or removeQueue, or its running slot is
 * never freed and take can stay blocked. One ReentrantLock guards both lists and the limit, and
 * membership checks use equals.
 */
package com.weldevel.base.utils.downloadmanager.excutor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载队列：等待队列（按顺序）和执行集合。take取出等待队列的第一个任务放入执行集合，
 * 执行集合已满（maxRunningSize）或没有等待任务时阻塞。
 */
public class TaskQueue<T> {

    public static final int DEFAULT_MAX_RUNNING_SIZE = 3;

    private final LinkedList<T> pending = new LinkedList<T>();
    private final List<T> running = new ArrayList<T>();
    private int maxRunningSize = DEFAULT_MAX_RUNNING_SIZE;

    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Every change calls signalAll on this one condition; each woken taker re-checks the loop in
     * take, so a wakeup that changes nothing for it does no harm.
     */
    private final Condition changed = lock.newCondition();

    /**
     * 加到等待队列末尾，已在等待队列中时不重复加入
     */
    public void offer(T task) {
        lock.lock();
        try {
            if (!pending.contains(task)) {
                pending.addLast(task);
            }
            // Signals even when the task was already pending; waiting takers just recheck and wait
            // again.
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 加到等待队列最前面（插队），已在等待队列中时移到最前面
     */
    public void insertFirst(T task) {
        lock.lock();
        try {
            // Removing first keeps at most one copy in pending; if the task was absent, the remove
            // does nothing.
            pending.remove(task);
            pending.addFirst(task);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 取出下一个要执行的任务并放入执行集合，阻塞直到有任务且执行集合未满
     * @throws InterruptedException 等待时线程被中断
     */
    public T take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            // A loop rather than an if, because after await returns another taker may have claimed
            // the head or the limit may have dropped. Example with limit 3: three running and two
            // pending blocks here until one running item is removed.
            while (pending.isEmpty() || running.size() >= maxRunningSize) {
                changed.await();
            }
            T task = pending.removeFirst();
            // A task equal to one already running is returned but not added twice, so it holds
            // only one running slot.
            if (!running.contains(task)) {
                running.add(task);
            }
            return task;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return 在等待队列或执行集合中
     */
    public boolean contains(T task) {
        lock.lock();
        try {
            return pending.contains(task) || running.contains(task);
        } finally {
            lock.unlock();
        }
    }

    public boolean containsRunning(T task) {
        lock.lock();
        try {
            return running.contains(task);
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return 等待队列中与task相等的任务，没有时为null
     */
    public T getPendingTask(T task) {
        lock.lock();
        try {
            int index = pending.indexOf(task);
            return index < 0 ? null : pending.get(index);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 从等待队列和执行集合中移除
     * @return 是否移除了任务
     */
    public boolean removeQueue(T task) {
        lock.lock();
        try {
            boolean removed = pending.remove(task);
            // The non-short-circuit |= makes sure the running list is cleaned even when the task
            // was also found in pending.
            removed |= running.remove(task);
            changed.signalAll();
            return removed;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 从执行集合中移除（任务结束）
     */
    public boolean removeRunningTask(T task) {
        lock.lock();
        try {
            boolean removed = running.remove(task);
            changed.signalAll();
            return removed;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 清空等待队列和执行集合
     * @return 被移除的任务（执行中的在前）
     */
    public List<T> clearTask() {
        lock.lock();
        try {
            List<T> removed = new ArrayList<T>(running);
            removed.addAll(pending);
            running.clear();
            pending.clear();
            changed.signalAll();
            return removed;
        } finally {
            lock.unlock();
        }
    }

    public List<T> getPendingQueue() {
        lock.lock();
        try {
            // Returns a copy: later queue changes do not show in it, and edits to it do not touch
            // the queue.
            return new ArrayList<T>(pending);
        } finally {
            lock.unlock();
        }
    }

    public List<T> getRunningQueue() {
        lock.lock();
        try {
            return new ArrayList<T>(running);
        } finally {
            lock.unlock();
        }
    }

    public int getPendingSize() {
        lock.lock();
        try {
            return pending.size();
        } finally {
            lock.unlock();
        }
    }

    public int getRunningSize() {
        lock.lock();
        try {
            return running.size();
        } finally {
            lock.unlock();
        }
    }

    public int getMaxRunningSize() {
        return maxRunningSize;
    }

    /**
     * 设置同时执行的任务数，至少为1
     */
    public void setMaxRunningSize(int number) {
        lock.lock();
        try {
            // Zero or negative becomes 1, e.g. setMaxRunningSize(0) allows one task. Raising the
            // limit wakes takers so more tasks can start; lowering it does not stop tasks already
            // running.
            maxRunningSize = Math.max(1, number);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public int size() {
        lock.lock();
        try {
            return pending.size() + running.size();
        } finally {
            lock.unlock();
        }
    }

    public boolean isEmpty() {
        return size() == 0;
    }
}
