/*
 * Records microphone audio to MP3 on request from Lua. startRecordWork parses a JSON string into a
 * RecordTask, opens an AudioRecord, starts an EncoderThreat that encodes through LameUtil, and
 * launches a reader thread that writes samples to a PCM temp file and hands them to the encoder.
 * When stopRecord, the max-length timer, the size limit or a failure ends reading, notifyRecord,
 * normally reached through the callback given to EncoderThreat.sendStopMessage, renames or deletes
 * the temp files and posts a JSON result through ResultHandler to Lua. The fields audioRecord,
 * currentTask and encoderThreat describe the one active recording until resetRecord clears them;
 * hasPermission wraps AudioPermissionUtils and answers through the same handler.
 */
package utils.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.czt.mp3recorder.util.LameUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordUtils {
    private Context context;
    private AudioRecord audioRecord=null;
    /**
     * Created on the first getInstance call with that call's context; later contexts are ignored
     * until resetRecord(true) clears it.
     */
    private static AudioRecordUtils audioUtils = null;
    private RecordTask currentTask = null;
    private static String AUDIO_RECORD_TAG = "AUDIO_RECORD_TAG";
    private static int RECORD_START_SUCCESS = 0; // 开始录制成功
    private static int RECORD_START_ERROR_UNKNOWN = 1; // 开始录制失败 未知错误
    private static int RECORD_START_ERROR_RUNNING = 2; // 开始录制失败 已有线程在运行
    private static int RECORD_START_ERROR_INVALID = 3; // 开始录制失败 非法json
    /**
     * Recognised through its decimal string used as an exception message: getRecord throws it and
     * the outer catch of startRecordWork maps it back.
     */
    private static int RECORD_START_ERROR_HARDWARE = 4; // 开始录制失败 硬件不可用
    private static int RECORD_START_ERROR_PERMISSION = 5; // 开始录制失败 没有权限

    /**
     * Sent both as Message.what, which ResultHandler passes on as a decimal string, and as
     * notifyType inside the JSON payload.
     */
    private static int NOTIFY_MESSAGE_RECORD = 1001; // 回调录制结果
    private static int NOTIFY_MESSAGE_PERMISSION = 1002;// 回调录制权限

    private Handler resultHandler = null;

    /**
     * Opened by each start and closed by the reader thread; writeOutput also reads its size for
     * the file limit.
     */
    DataOutputStream pcmTempOutputStream = null;
    private short[] recorderBuffer=new short[1024];

    // 编码线程
    private static final int FRAME_COUNT = 160;
    /**
     * Set by getEncoder and cleared only by resetRecord; while it is set isRecording stays true,
     * so a new start is refused until the result has been reported.
     */
    private EncoderThreat encoderThreat = null;

    private AudioRecordUtils(Context context){
        this.context = context;
        resultHandler = new ResultHandler(); // 线程间 结果处理
    }

    public static AudioRecordUtils getInstance(Context context){
        if(audioUtils==null){
            audioUtils = new AudioRecordUtils(context);
        }
        return audioUtils;
    }

    class NotifyMessage{
        String tag;
        int type;
        String message;

        public NotifyMessage(String tag, int type, String message) {
            this.tag = tag;
            this.type = type;
            this.message = message;
        }
    }

    private class  ResultHandler extends Handler{
        public ResultHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            NotifyMessage obj = (NotifyMessage) msg.obj;
            // Passes the tag, the what code as a string and the JSON payload to Lua, on the main
            // thread because the handler uses the main looper.
            CommonInterfaces.sendMessageToLua(obj.tag, 1, String.valueOf(msg.what), obj.message);
        }
    }

    /*
        录制时同时生成缓存 PCM 文件与 MP3 缓存文件，录制成功后 MP3 缓存文件更名为目标文件
    */

    /**
     * -------------------------------------------------------------------------------------------------
     * 文件录制 相关方法
     */
    private void notifyRecord(boolean isSuccess,String msg){
        // Without a task there is no tag or file path to report, so the state is only reset and no
        // message is sent.
        if (currentTask==null){
            resetRecord(false);
            return;
        }
        // 如果录制失败，删除所有资源文件
        if(!isSuccess){
            // All three files are removed on failure, so the fileSize reported below is 0.
            currentTask.getMp3TempFile().delete();
            currentTask.getPcmTempFile().delete();
            currentTask.getTargetFile().delete();
        }else{
            // On success the PCM temp file is kept; only the MP3 temp file becomes the target.
            currentTask.getMp3TempFile().renameTo(currentTask.getTargetFile()); // mp3 缓存文件更名为目标文件
        }

        // 回调相关信息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notifyType",NOTIFY_MESSAGE_RECORD);
            jsonObject.put("isSuccess",isSuccess);
            jsonObject.put("filePath",currentTask.getTargetFile().getAbsolutePath());
            jsonObject.put("fileSize", currentTask.getTargetFile().length());
            // Measured up to this call, so it includes the time the encoder needed after recording
            // stopped.
            jsonObject.put("recordTime",System.currentTimeMillis()-currentTask.startTime);
            jsonObject.put("taskTag",currentTask.taskTag);
            jsonObject.put("msg",msg);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Message resultMsg = new Message();
        resultMsg.obj = new NotifyMessage(currentTask.taskTag,NOTIFY_MESSAGE_RECORD,jsonObject.toString());
        resultMsg.what = NOTIFY_MESSAGE_RECORD;
        resultHandler.sendMessage(resultMsg);
        // Must come last: it clears currentTask, which every line above reads, and releases the
        // AudioRecord.
        resetRecord(false);
    }

    public int startRecordWork(String params){
        try {
            // 正在录制时开始录制的情况 不处理
            if (currentTask!=null&&isRecording()){
                return RECORD_START_ERROR_RUNNING;
            }
            // 开始录制时如果对象未被回收，则释放旧的AudioRecord
            if (audioRecord != null) {
                audioRecord.release();
            }

            // 处理json
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(params);
            } catch (Exception ex) {
                // Returns before currentTask changes, so the previous task stays in place.
                return RECORD_START_ERROR_INVALID;
            }
            // 获取 currentTask 对象
            currentTask = getTask(jsonObject);
            // 获取 AudioRecord
            audioRecord = getRecord(currentTask);
            // 获取 encoderThreat
            encoderThreat = getEncoder();

            // 开始录制
            audioRecord.startRecording();

            // 声音采集状态
            if(currentTask.savePcm){
                // Created after the record has started; if the file cannot be opened the outer
                // catch returns RECORD_START_ERROR_UNKNOWN.
                pcmTempOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(currentTask.getPcmTempFile())));
            }

            // The rest of this method works on this start's task and record: the worker may already
            // have failed and cleared the fields, and a later start replaces them.
            final RecordTask task = currentTask;
            final AudioRecord record = audioRecord;
            // 录制主线程
            new Thread() {
                @Override
                public void run() {
                    try {
                        int startRecordState = audioRecord.getRecordingState();
                        // A record that did not enter the recording state goes straight to the
                        // failure path, which stops the encoder and reports false.
                        if (startRecordState != AudioRecord.RECORDSTATE_RECORDING) {
                            throw new RuntimeException("audio record start failed");
                        }
                        short mRecorderBuffer[] = recorderBuffer;
                        // 读取的采样数
                        int bufferReadResult = 0;
                        // 是否采集到声音
                        boolean hasVolume = false;
                        // 已读取的次数
                        int sampleCount = 0;
                        // Ends once stopRecord, the timer or the size limit in writeOutput stops
                        // the record.
                        while (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            sampleCount++;
                            bufferReadResult = audioRecord.read(mRecorderBuffer, 0, currentTask.bufferMinSize);
                            if (bufferReadResult > 0) {
                                // 计算当前音量
                                int result = calculateRealVolume(bufferReadResult, mRecorderBuffer);
                                if (result > 0) {
                                    // Only nonzero levels are stored, so getVolume keeps returning
                                    // the last nonzero level through silence.
                                    currentTask.currentVolume = result;
                                    hasVolume = true;
                                }
                                // 输出到文件
                                writeOutput(bufferReadResult, mRecorderBuffer);
                            }
                            // 超过检测次数后仍然没有声音，则录制失败
                            if (sampleCount>MAX_AUDIO_READ_COUNT_TO_TEST&&!hasVolume){
                                // With MAX_AUDIO_READ_COUNT_TO_TEST at 10, eleven silent reads
                                // from the start fail the recording; once any read had volume,
                                // later silence is accepted because hasVolume is never reset.
                                throw new RuntimeException("can record , but no volume");
                            }
                        }

                        if (currentTask.savePcm) {
                            // 关闭流
                            if (pcmTempOutputStream != null) {
                                // Closed before the encoder is told to stop, so the PCM temp file
                                // is complete when the result is reported.
                                pcmTempOutputStream.close();
                            }
                        }

                        // 录制结束后等待编码线程结束，编码完成时回调处理
                        encoderThreat.sendStopMessage(new EncoderThreat.EndOfEncodeListener() {
                            @Override
                            public void endOfEncode() {
                                // Success is reported from the listener given to sendStopMessage,
                                // so the rename in notifyRecord waits for that callback.
                                notifyRecord(true, "success");
                            }
                        });

                    } catch (Throwable ex) {
                        // 返回录制错误回调，并清理当前对象
                        ex.printStackTrace();
                        try {
                            pcmTempOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If getMessage() is null, JSONObject.put removes the msg key instead of
                        // storing null. The encoder is stopped first, so its file is closed
                        // before notifyRecord deletes it.
                        final String msg = ex.getMessage();
                        if (encoderThreat == null) {
                            notifyRecord(false, msg);
                        } else {
                            encoderThreat.sendStopMessage(() -> notifyRecord(false, msg));
                        }
                    }

                }
            }.start();

            // 定时结束录制线程
            if(task.maxAudioLength>0){
                // A daemon timer, so it does not keep the process alive. For example, 60 seconds
                // gives a 60000 ms delay; the product is an int and wraps above 2147483 seconds.
                // It stops only this start's record, and is cancelled once it has run.
                final Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // 定时器触发后仍然在录制，则结束录制
                        if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                            // Stopping the record ends the reader loop, which then finishes
                            // normally and reports success.
                            record.stop();
                        }
                    }
                // 秒转换为毫秒
                }, task.maxAudioLength*1000);
            }

            // 记录开始录制的时间戳
            task.startTime = System.currentTimeMillis();

            // Success only means the threads were started; the outcome arrives later as a
            // NOTIFY_MESSAGE_RECORD message.
            return RECORD_START_SUCCESS;
        } catch (Exception ex) {
            // getRecord marks an uninitialized source by using this code's decimal string as the
            // exception message.
            if(String.valueOf(RECORD_START_ERROR_HARDWARE).equalsIgnoreCase(ex.getMessage())){
                return RECORD_START_ERROR_HARDWARE;
            }
            ex.printStackTrace();
            // 返回录制最外层失败
            return RECORD_START_ERROR_UNKNOWN;
        }
    }

    public int startRecord(String params) {
        return startRecordWork(params);
    }

    public boolean stopRecord(){
        if (isRecording()) {
            // Only stops the record; the reader thread sees the state change, closes the PCM file
            // and stops the encoder, and the result is reported later.
            audioRecord.stop();
            return true;
        }
        return false;
    }

    public boolean isRecording(){
        // Since && binds tighter than ||, this is true when the record is recording or whenever an
        // encoder exists, including while a stopped recording is still being encoded.
        return audioRecord!=null&&audioRecord.getRecordingState()==AudioRecord.RECORDSTATE_RECORDING || (encoderThreat!=null);
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * 检查权限  相关方法
     */
    public void  hasPermission(String params){
        JSONObject jsonObject ;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception ex) {
            jsonObject = new JSONObject();
        }
        String tag = jsonObject.optString("tag", "default_audio_record_permission_tag");

        // endOfCheck runs on the main thread through AudioPermissionUtils' handler and then posts
        // again through resultHandler, so Lua receives the answer one main-loop message later.
        AudioPermissionUtils.getinstance()
                .isHasAudioRecordingPermission(new AudioPermissionUtils.AuidioPermissionListener() {
                    @Override
                    public void endOfCheck(boolean flag) {
                        JSONObject resultJson = new JSONObject();
                        try {
                            resultJson.put("notifyType",NOTIFY_MESSAGE_PERMISSION);
                            resultJson.put("hasPermission",flag);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        Message resultMsg = new Message();
                        resultMsg.obj = new NotifyMessage(tag, NOTIFY_MESSAGE_PERMISSION, resultJson.toString());
                        resultMsg.what = NOTIFY_MESSAGE_PERMISSION;
                        resultHandler.sendMessage(resultMsg);
                    }
                });
    }



    /**
     * -------------------------------------------------------------------------------------------------
     * 录制 实时音量 相关方法
     */
    public int getVolume() {
        // Gives the last nonzero RMS level of the active task, or 0 before any sound or when no
        // task exists.
        return currentTask!=null?currentTask.currentVolume:0;
    }

    public void resetRecord(boolean isDestroyed) {
        try {
            // Stop comes before release; errors are only printed so the fields below are cleared
            // either way.
            if(audioRecord!=null&&audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){ audioRecord.stop(); }
            if(audioRecord!=null){ audioRecord.release(); }
        } catch (Exception ex){ ex.printStackTrace(); }
        audioRecord=null;
        currentTask=null;
        // Clearing the encoder is what lets isRecording return false and a new start proceed.
        encoderThreat=null;

        // 销毁单例
        if(isDestroyed){
            audioUtils = null;
        }
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * 处理任务参数
     */

    private String getParam(JSONObject jsonObject ,String paramName,String defValue) {
        try {
            if(jsonObject.has(paramName)){
                String paramValue = jsonObject.getString(paramName);
                // An empty string counts as missing, and a null default becomes the empty string.
                if (!TextUtils.isEmpty(paramValue)) {
                    return paramValue;
                }
            }
        } catch (Exception ex) {}
        return defValue==null?"":defValue;
    }
    private int getParam(JSONObject jsonObject ,String paramName,int defValue) {
        try {
            if(jsonObject.has(paramName)){
                return jsonObject.getInt(paramName);
            }
        } catch (Exception ex) {}
        return defValue;
    }

    private RecordTask getTask(JSONObject jsonObject) throws Exception{
        RecordTask task = new RecordTask();

        // 配置默认录制参数
        task.taskTag = getParam(jsonObject,"tag",task.taskTag);
        task.fileName = getParam(jsonObject,"name",task.fileName);

        task.directoryName = getParam(jsonObject,"path",task.directoryName);
        task.audioSource = getParam(jsonObject,"source",task.audioSource);

        // 录音参数，采样率，声道数，采样精度
        task.sampleRate = getParam(jsonObject,"sample_rate",task.sampleRate);
        task.channelConfig = getParam(jsonObject,"channel_config",task.channelConfig);
        int pcmFormatTemp = getParam(jsonObject,"pcm_format",AudioFormat.ENCODING_PCM_16BIT);
        // Any other pcm_format value, for example ENCODING_PCM_8BIT or an unknown code, selects
        // PCM_8BIT.
        task.pcmFormat = pcmFormatTemp== AudioFormat.ENCODING_PCM_16BIT?PCMFormat.PCM_16BIT:PCMFormat.PCM_8BIT;

        // 编码参数，声道数，码率，压缩质量
        task.mp3Channel = getParam(jsonObject,"mp3_channel",task.mp3Channel);
        task.mp3Rate = getParam(jsonObject,"mp3_rate",task.mp3Rate);
        task.mp3Quality = getParam(jsonObject,"mp3_quality",task.mp3Quality);

        // 文件限制，单位byte
        task.maxFileSize = getParam(jsonObject,"max_file_size",task.maxFileSize);
        // 文件限制，单位s
        task.maxAudioLength = getParam(jsonObject,"max_audio_length",task.maxAudioLength);

        // 检查存储路径合法性
        // 如果给的存储路径不可用，则直接存储在该程序的应用沙盒路径
        File dirFile = new File(task.directoryName);
        // mkdirs runs only when the path is not already a directory; a path that exists as a file
        // fails both and, like an unwritable directory, falls back to the app's internal files
        // directory.
        if(!(dirFile.isDirectory() || dirFile.mkdirs()) || !dirFile.canWrite()){
            task.directoryName=this.context.getFilesDir().getAbsolutePath();
        }
        // 删除之前录制遗留的文件
        task.getPcmTempFile().delete();
        task.getMp3TempFile().delete();
        task.getTargetFile().delete();
        return task;
    }


    /**
     * -------------------------------------------------------------------------------------------------
     * 任务分配工厂方法
     */

    // 获取录制器：配置录制参数并分配缓存区域
    private AudioRecord getRecord(RecordTask task) throws Exception{
        // 缓冲区域大小
        currentTask.bufferMinSize = AudioRecord.getMinBufferSize(task.sampleRate, task.channelConfig, task.pcmFormat.getAudioFormat());
        // Either error code means no buffer size could be obtained for this rate, channel and
        // format combination.
        if (currentTask.bufferMinSize == AudioRecord.ERROR_BAD_VALUE || currentTask.bufferMinSize == AudioRecord.ERROR) {
            throw new RuntimeException("Unable to getMinBufferSize");
        }

        // 设备当前没有权限时可能会无法打开录音设备，此时抛出异常被catch
        AudioRecord record = new AudioRecord(task.audioSource, task.sampleRate, task.channelConfig, task.pcmFormat.getAudioFormat(), currentTask.bufferMinSize);

        // 如果 AudioRecord 状态未被初始化，说明 source 不可用，属于非权限相关的异常
        if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
            record.release();
            // 这里仍然抛出异常，用于当前录制任务的 try catch 捕获
            throw new RuntimeException(String.valueOf(RECORD_START_ERROR_HARDWARE));
        }

        // 缓冲区大小按帧数对齐到 FRAME_COUNT 的整数倍
        int bytePerFrame = currentTask.pcmFormat.getBytesPerFrame();
        // Rounds up to a whole number of FRAME_COUNT frames, matching the notification period set
        // in getEncoder. If getBytesPerFrame returns 2, a minimum of 3528 bytes gives 1764 frames;
        // 1764 % 160 is 4, so frames become 1920 and bufferMinSize 3840.
        int frameSize = currentTask.bufferMinSize / bytePerFrame;
        if (frameSize % FRAME_COUNT != 0) {
            frameSize += (FRAME_COUNT - frameSize % FRAME_COUNT);
            currentTask.bufferMinSize = frameSize * bytePerFrame;
        }
        recorderBuffer = new short[currentTask.bufferMinSize];


        return record;
    }

    // 获取编码器
    private EncoderThreat getEncoder() throws Exception{
        LameUtil.init(currentTask.sampleRate,currentTask.mp3Channel,currentTask.sampleRate,currentTask.mp3Rate,currentTask.mp3Quality);
        // 单独开启一个线程进行编码操作
        EncoderThreat encoderThreat = new EncoderThreat(currentTask.getMp3TempFile(),recorderBuffer.length);
        encoderThreat.start();

        // 指针位置监听器，触发回调，将数据作为任务添加到编码线程 执行编码
        audioRecord.setRecordPositionUpdateListener(encoderThreat,encoderThreat.getHandler());
        // The encoder's handler receives a position callback every FRAME_COUNT, that is 160,
        // frames.
        audioRecord.setPositionNotificationPeriod(FRAME_COUNT);
        return encoderThreat;
    }

    private void writeOutput(int bufferReadResult, short[] mRecorderBuffer) throws Exception{
        if(currentTask.savePcm){
            for (int i = 0; i < bufferReadResult; i++) {
                // Only the first bufferReadResult samples are written; the rest of the buffer
                // holds older data. Each sample takes two bytes, low byte first.
                pcmTempOutputStream.writeShort(Short.reverseBytes(mRecorderBuffer[i]));
            }
        }
        if (encoderThreat != null) {
            // The valid count tells the encoder how many of the array's samples belong to this
            // read.
            encoderThreat.addTask(mRecorderBuffer,bufferReadResult);
        }
        // 超限结束录制
        if(currentTask.maxFileSize > 0){
            // The limit is measured on the PCM stream, not the MP3: 16-bit mono at 44100 Hz writes
            // 88200 bytes a second, so max_file_size 882000 stops after about 10 seconds.
            if (pcmTempOutputStream.size() >= currentTask.maxFileSize) {
                // Called from the reader thread, so its own loop ends at the next state check.
                stopRecord();
            }
        }
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * 静态工具方法
     */

    public static int MAX_AUDIO_READ_COUNT_TO_TEST = 10; // 检测是否有声音时的最大读取次数
    // 按采样值的均方根计算音量
    public static int calculateRealVolume( int bufferReadResult,  short[] mRecorderBuffer) {

        double sumVolume = 0.0;
        for (int i = 0; i < bufferReadResult; i++) {
            // Each product is an int; the largest, (-32768) squared, is 1073741824 and still fits
            // before it is added to the double sum.
            sumVolume += mRecorderBuffer[i] * mRecorderBuffer[i];
        }
        // Samples 3 and -4 give (9 + 16) / 2 = 12.5, whose square root 3.53 is cut to 3; a count
        // of 0 gives -1.
        return bufferReadResult > 0 ? ((int) Math.sqrt(sumVolume / bufferReadResult)) : -1;
    }



    /**
     * -------------------------------------------------------------------------------------------------
     * 内部类 录制任务
     */
    class RecordTask {
        // 麦克风输入
        public int audioSource = MediaRecorder.AudioSource.MIC;
        // 录音参数
        public int sampleRate = 44100;
        public int channelConfig = AudioFormat.CHANNEL_IN_MONO; // AudioFormat.CHANNEL_IN_MONO 单声道, AudioFormat.CHANNEL_IN_STEREO 立体声
        public PCMFormat pcmFormat = PCMFormat.PCM_16BIT; // 8bit 或者 16 bit
        public int bufferMinSize = 1024;
        // 文件限制，单位byte 大于0生效
        public int maxFileSize = -1;
        // 文件限制，单位s 大于0生效
        public int maxAudioLength = -1;
        // 实时音量值
        public int currentVolume = 0;
        // 编码参数
        public int mp3Channel = 1;
        public int mp3Rate = 32;
        public int mp3Quality = 7;

        /*路由参数 存储目录 文件名称 */
        public String taskTag = "default_audio_record_task_tag";
        public String fileName = "audio_record_file.mp3";
        /**
         * Evaluated for each new task with the outer object's context; getTask replaces it when
         * path is given and falls back to internal storage when the directory is unusable.
         */
        public String directoryName = context.getExternalFilesDir(null).getAbsolutePath();

        // 是否保存缓存pcm
        public boolean savePcm = true;

        // 开始录制的时间戳
        long startTime = 0;

        // 录制结果文件
        public File getTargetFile() {
            // Paths are rebuilt from directoryName and fileName on each call, so all three files
            // follow changes to either field.
            return new File(directoryName + File.separator + fileName);
        }

        // pcm采样缓存文件
        public File getPcmTempFile() {
            // The suffix is added after the full name, for example audio_record_file.mp3.temp.pcm.
            return new File(directoryName + File.separator + fileName + ".temp.pcm");
        }

        // 编码临时文件，录制的mp3缓存
        public File getMp3TempFile() {
            return new File(directoryName + File.separator + fileName + ".temp.mp3");
        }
    }

}
