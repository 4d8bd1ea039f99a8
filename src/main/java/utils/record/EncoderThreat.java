package utils.record;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Encodes recorded PCM to MP3 through LameUtil on its own looper thread. LameUtil must be
 * initialised before. Each periodic notification of the AudioRecord encodes one queued buffer; the
 * stop message encodes the rest, flushes and closes the file, then reports the end.
 */
public class EncoderThreat extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final int MSG_STOP = 1;

    public interface EndOfEncodeListener {
        void endOfEncode();
    }

    private final FileOutputStream mp3Stream;
    private final byte[] mp3Buffer;
    private final Queue<short[]> tasks = new ConcurrentLinkedQueue<>();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    /**
     * bufferSize is the most samples one task holds; the MP3 buffer is sized for that worst case.
     */
    public EncoderThreat(File mp3File, int bufferSize) throws IOException {
        super("EncoderThreat");
        mp3Stream = new FileOutputStream(mp3File);
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_STOP) {
                    return;
                }
                while (encodeTask()) {
                }
                try {
                    int flushed = LameUtil.flush(mp3Buffer);
                    mp3Stream.write(mp3Buffer, 0, flushed);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        mp3Stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    LameUtil.close();
                }
                Looper.myLooper().quit();
                ((EndOfEncodeListener) msg.obj).endOfEncode();
            }
        };
        ready.countDown();
        Looper.loop();
    }

    /**
     * Blocks until the thread's looper runs.
     */
    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    public void addTask(short[] data, int size) {
        tasks.add(Arrays.copyOf(data, size));
    }

    public void sendStopMessage(EndOfEncodeListener listener) {
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(MSG_STOP, listener));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encodeTask();
    }

    /**
     * Encodes the oldest queued buffer; false when none was queued.
     */
    private boolean encodeTask() {
        short[] data = tasks.poll();
        if (data == null) {
            return false;
        }
        int encoded = LameUtil.encode(data, data, data.length, mp3Buffer);
        try {
            mp3Stream.write(mp3Buffer, 0, encoded);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
