/*
 * Tracks results of long-running tasks by string ID, so Lua can start work, get an ID back at once
 * and poll for the outcome instead of blocking. Java marks a task RUNNING with pending and later
 * sets OK or FAIL, or records a finished result directly with addOK or addFail. getStat reports
 * the state and may remove the entry. All map access locks mStatMap, and one lazily created
 * instance is shared.
 */
package org.cocos2dx.lib.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 为场景种需要外部异步调用，但是阻塞的函数而设计的辅助类
 *
 * 一个从lua层调用的耗时函数，与一个taskid绑定，返回给lua，于是lua就不再阻塞，可以继续执行。
 * 
 * java执行耗时函数，执行完毕后，更新taskid绑定的结果内容。
 * 
 * lua同时也在定时器里启动询问该结果的逻辑，一旦结果已经更新，就被取走使用，相应的自动删除。
 *
 * @comment: 用这种办法来提供原功能性的接口，需要注意资源分配问题(进来与出去的对应)
 *
 **/

public class StatCenter {
    /**
     * A running entry past expireAt becomes EXPIRED on the next getStat; an expireAt of zero or
     * less never expires.
     */
    private class Stat {
        public String result;
        public long expireAt;

        public Stat(String result, long exp){
            this.result = result;
            this.expireAt = exp;
        }

        public boolean expired() {
            return expireAt > 0 && expireAt < System.currentTimeMillis();
        }

        public boolean running() {
            return RUNNING.equals(result);
        }
    }

    private static final String TAG = "StatCenter";
    public static final String FAIL = "FAIL";
    public static final String OK = "OK";
    public static final String RUNNING = "RUNNING";
    public static final String EXPIRED = "EXPIRED";
    public static final String NOTFOUND = "NOTFOUND";

    /**
     * Entries leave the map only through getStat: an expired running task, or a finished one read
     * with clear set. Unread entries stay.
     */
    Map<String, Stat> mStatMap = new HashMap<>();

    private StatCenter(){}

    /**
     * Appends the current millisecond time to head, so head "pay" at 12345 ms gives "pay12345",
     * and retries up to ten times while that ID is taken. The ID is not reserved here; it counts
     * as taken only once pending or addOK/addFail stores it. If all ten tries collide, the last
     * one is returned anyway.
     */
    public String genTaskId(String head) {
        synchronized (mStatMap) {
            String taskId = head;
            for(int i = 0;i < 10;++i){
                taskId = String.format("%s%d", head, System.currentTimeMillis());
                if (!mStatMap.containsKey(taskId)) {
                    break;
                }
            }
            return taskId;
        }
    }

    /**
     * Java only
     *
     * 设置taskId外部需要阻塞等待taskId完成
     * @param taskId
     * @param expireAt
     */
    public void pending(String taskId, long expireAt) {
        synchronized (mStatMap) {
            // Replaces any entry with the same ID; expireAt is an absolute
            // System.currentTimeMillis time, not a duration.
            mStatMap.put(taskId, new Stat(RUNNING, expireAt));
            Log.d(TAG, "GMDEV: pending taskid " + taskId + " expireAt " + expireAt);
        }
    }

    /**
     * Changes only an existing entry, so setOK or setFail on an ID never passed to pending has no
     * effect. expireAt is kept but is checked only while RUNNING.
     */
    private void updateStat(String taskId, String result) {
        synchronized (mStatMap) {
            Stat s = mStatMap.get(taskId);
            if (s != null) {
                s.result = result;
            }
        }
    }

    /**
     * Stores a finished result with no expiry, replacing any existing entry.
     */
    private void addStat(String taskId, String result) {
        synchronized (mStatMap) {
            mStatMap.put(taskId, new Stat(result, -1));
        }
    }

    /**
     * Java Only
     *
     * 更新结果OK
     * @param taskId
     */
    public void setOK(String taskId) {
        updateStat(taskId, OK);
    }

    /**
     * Java Only
     *
     * 更新结果FAIL
     * @param taskId
     */
    public void setFail(String taskId) {
        updateStat(taskId, FAIL);
    }

    /**
     * Java Only
     *
     * 直接添加状态
     */
    public void addOK(String taskId) {
        addStat(taskId, OK);
    }

    public void addFail(String taskId) {
        addStat(taskId, FAIL);
    }

    /**
     * lua & java
     *
     * 根据需要获取当前任务的状态。对于一个不存在的Stat，会返回NOTFOUND
     * @param taskId
     * @param clear 是否在返回OK或者FAIL的情况下，移除Stat
     * @return 当前的状态(RUNNING, OK, FAIL, EXPIRED,NOTFOUND)
     */
    public String getStat(String taskId, boolean clear) {
        // Running entries check expiry first, and EXPIRED always removes the entry. Finished
        // entries return their result and are removed only when clear is true.
        synchronized (mStatMap) {
            Stat s = mStatMap.get(taskId);
            if (s != null) {
                if (s.running()) {
                    if (s.expired()) {
                        mStatMap.remove(taskId);
                        return EXPIRED;
                    }
                    return RUNNING;
                } else {
                    if (clear) {
                        mStatMap.remove(taskId);
                    }
                    Log.d(TAG, "GMDEV: stat " + taskId + " found " + s);
                    return s.result;
                }
            }
            Log.d(TAG, "GMDEV: stat " + taskId + " not found");
        }
        return NOTFOUND;
    }


    /**
     * Double-checked locking; volatile makes the finished instance visible to threads that skip
     * the lock.
     */
    static volatile StatCenter sInst = null;
    public static StatCenter getInstance() {
        if (sInst == null) {
            synchronized (StatCenter.class) {
                if (sInst == null) {
                    sInst = new StatCenter();
                }
            }
        }
        return sInst;
    }
}
