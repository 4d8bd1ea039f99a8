/*
 * Probes microphone access by actually recording: a background thread opens an AudioRecord with
 * the static settings below, reads a few buffers and takes any nonzero volume from
 * AudioRecordUtils.calculateRealVolume as proof of permission. The result is cached in
 * historyStatus so later calls skip the probe. Each answer, cached or fresh, travels as a Message
 * to PermissionHandler on the main looper, which turns the what code into the listener's boolean.
 */
package utils.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AudioPermissionUtils {
    private static final String TAG = "CheckPermissionUtils";

    public interface AuidioPermissionListener {
        void endOfCheck(boolean flag);
    }

    /**
     * Lazily creates the shared instance; later calls get the same object and its cached result.
     */
    public static AudioPermissionUtils getinstance() {
        if (checkPermissionUtils == null) {
            checkPermissionUtils = new AudioPermissionUtils();
        }
        return checkPermissionUtils;
    }

    private AudioPermissionUtils() {
        permissionHandler = new PermissionHandler();
    }

    private AudioRecord mAudioRecord;

    private int historyStatus = 0;

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Each probe overwrites this with the device's minimum buffer size.
     */
    public static int bufferSizeInBytes = 0;
    private static AudioPermissionUtils checkPermissionUtils = null;

    public  void  isHasAudioRecordingPermission(final AuidioPermissionListener listener){
        /*
         无法直接获取权限弹窗的相关事件，所以尝试录音并判断是否采集到声音来判断录音权限。
         检测结果会被记录：1 为有权限，-1 为没有权限，0 为未检测过（录音未能启动时不记录）
        */
        if (historyStatus != 0){
            // 已经检测过的直接发送处理异步返回
            Message msg = new Message();
            msg.obj = listener;
            // The cached status doubles as the message code: 1 gives true, -1 gives false.
            msg.what = historyStatus;
            permissionHandler.sendMessage(msg);
            return;
        }

        // 异步判断权限
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 检测结果，默认无权限
                int checkResult = -1;
                AudioRecord mAudioRecord = null;
                // One probe at a time holds the microphone.
                synchronized (AudioPermissionUtils.this) {
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                    channelConfig, audioFormat);
            bufferSizeInBytes = minBufferSize;
            // The byte count is reused as a count of shorts, and each read below asks for that
            // many samples.
            short[] mRecorderBuffer = new short[bufferSizeInBytes];
                // 确定录制器
                mAudioRecord = new AudioRecord(audioSource,
                        sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
                try {
                    mAudioRecord.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                // historyStatus goes back to 0 so the next call probes again, while this call
                // still reports false because checkResult keeps its -1.
                throw new IgnorableException("audio record not started");
            }

                // 执行读取判断是否有权限，采样数
                int bufferReadResult = 0; // 读取的采样数
                boolean hasVolume = false; // 是否采集到声音
                int sampleCount = 0; // 已读取的次数
                // With MAX_AUDIO_READ_COUNT_TO_TEST at 10, the 11th read makes sampleCount 11,
                // stops the record and ends the loop, so at most 11 buffers are checked.
                while (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                    sampleCount++;
                    bufferReadResult = mAudioRecord.read(mRecorderBuffer, 0, bufferSizeInBytes);
                    if (bufferReadResult > 0){
                        int volumeTemp = AudioRecordUtils.calculateRealVolume(bufferReadResult,mRecorderBuffer);
                        if (volumeTemp>0){
                            hasVolume = true;
                        }
                    }
                    // 超过检测次数后停止录音
                    if (sampleCount>AudioRecordUtils.MAX_AUDIO_READ_COUNT_TO_TEST){
                        mAudioRecord.stop();
                    }
                }
                mAudioRecord.stop();

                // A silent microphone and a denied permission both end as -1.
                if (hasVolume){
                    historyStatus = 1;
                    // 采集到声音则认为有权限
                    checkResult = 1;
                }else {
                    historyStatus = -1;
                    // 采集不到声音则认为没有权限
                }
            } catch (IgnorableException ignorable){
                // 录音未能启动，不记录检测结果
                historyStatus = 0;
            } catch (Exception e) {
                // Other failures, such as the AudioRecord constructor throwing, are cached as -1.
                e.printStackTrace();
                // 出错时视为无权限
                historyStatus =-1;
            } finally {
                // Released on every path, also when the record did not start or a read threw.
                if (mAudioRecord != null) {
                    mAudioRecord.release();
                }
            }
                }

            // Posted after the lock is left and the record has been released in finally.
            Message msg = new Message();
            msg.obj = listener;
            msg.what = checkResult;
            permissionHandler.sendMessage(msg);
        }
        }).start();
    }
    private PermissionHandler permissionHandler = null;
    private static class PermissionHandler extends Handler {
        public PermissionHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            AuidioPermissionListener myListener = (AuidioPermissionListener) msg.obj;
            int AUDIO_PERMISSION_SUCCESS = 1;
            // Only code 1 maps to true; -1 and 0 give false.
            myListener.endOfCheck(msg.what == AUDIO_PERMISSION_SUCCESS);
        }
    }
    /**
     * Keeps the not-started case out of the generic catch, which would cache -1.
     */
    private static class IgnorableException extends RuntimeException{
        public IgnorableException(String msg){
            super(msg);
        }
    }

}
