package org.cocos2dx.lib.common;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时执行类
 */
public class TimerHelper {
    /**
     * Created lazily on first getInstance(); every caller shares this one Timer and task map.
     */
    private static TimerHelper timerHelper = null;
    /**
     * Shared counter for the key suffix; it is never reset while the class is loaded.
     */
    private static int timerIndex = 0;

    private Timer timer = new Timer();
    private HashMap<String, TimerTask> taskMap = new HashMap<>();

    private TimerHelper() {}

    public static TimerHelper getInstance() {
        if (TimerHelper.timerHelper == null) {
            TimerHelper.timerHelper = new TimerHelper();
        }
        return TimerHelper.timerHelper;
    }

    /**
     * 添加一个timer
     * @param delay 执行延迟
     * @param periodTime 大于0的情况下为循环执行的间隔
     */
    public synchronized String setTask(final int delay, final int periodTime) {
        // 不合法输入,返回失败
        if(delay < 0) {
            return null;
        }

        timerIndex += 1;
        String key = String.format("task-%s-%s", System.currentTimeMillis(), timerIndex);

        // 键重复的情况下递增序号重新生成
        while(taskMap.containsKey(key)) {
            timerIndex += 1;
            key = String.format("%s%s", System.currentTimeMillis(), timerIndex);
        }
        final String taskKey = key;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 延迟执行的话，执行一次后需要删除
                if(periodTime <= 0) {
                    // One-shot tasks drop their own entry before notifying Lua, so hasTask is
                    // false once they fire. Periodic tasks stay until clearTask. The lock makes
                    // the removal wait until setTask has stored the entry.
                    synchronized (TimerHelper.this) {
                        taskMap.remove(taskKey);
                    }
                }
                CommonInterfaces.sendMessageToLua("TIMER_TASK_TRIGGER", 1, "", taskKey);
            }
        };

        if(periodTime > 0) {
            timer.schedule(task, delay, periodTime);
        } else {
            timer.schedule(task, delay);
        }

        taskMap.put(taskKey, task);
        return taskKey;
    }


    /**
     * 判断是否存在该key保存的timer
     * @param key 键
     */
    public synchronized boolean hasTask(String key) {
        return key != null && taskMap.containsKey(key);
    }

    /**
     * 停止并删除timer
     * @param key 键
     */
    public synchronized boolean clearTask(String key) {
        // Returns false for a null or unknown key. A task is cancelled before it leaves the map.
        if(key != null && this.taskMap.containsKey(key)) {
            taskMap.get(key).cancel();
            taskMap.remove(key);
            return true;
        }

        return false;
    }
}
