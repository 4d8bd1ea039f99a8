package lib.badambiz.vap;

import com.tencent.qgame.animplayer.util.IALog;

/**
 * The VAP player's log sink (config key useLog): lines go to VapUtils.onLog, throwables to
 * VapUtils.onThrow.
 */
public class VapLogger implements IALog {
    @Override
    public void i(String tag, String msg) {
        VapUtils.onLog("I/" + tag + ": " + msg);
    }

    @Override
    public void d(String tag, String msg) {
        VapUtils.onLog("D/" + tag + ": " + msg);
    }

    @Override
    public void e(String tag, String msg) {
        VapUtils.onLog("E/" + tag + ": " + msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        e(tag, msg);
        VapUtils.onThrow(tr);
    }
}
