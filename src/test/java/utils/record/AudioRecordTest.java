/*
 * Drives the AudioRecordUtils singleton end to end under Robolectric: a shadowed microphone feeds
 * a square wave, recordings are started and stopped through the JSON API, and results are checked
 * both on disk and in the messages TestHost waits to see reaching Lua. The single test runs its
 * steps in order, because each recording must have ended before the next startRecord. The shared
 * reads counter shows whether capture is still going.
 */
package utils.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lua.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    /**
     * This is bumped on the recorder's thread and read on the test thread, hence volatile. It
     * tells whether a recording is still reading samples.
     */
    private static volatile int reads;

    private static void microphone(short amplitude) {
        // Each AudioRecord gets its own source, so the wave counter n restarts at zero for every
        // recording.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInShortArray(short[] b, int off, int size, boolean blocking) {
                try {
                    // The 5 ms pause paces reads like a live microphone. An interrupt ends the
                    // read with 0 samples.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                reads++;
                // Square wave: samples 0–49 are +amplitude, 50–99 are -amplitude, and so on. Every
                // sample's magnitude therefore equals amplitude, which is the volume the test
                // later expects.
                for (int i = 0; i < size; i++) b[off + i] = (short) ((n++ / 50) % 2 == 0 ? amplitude : -amplitude);
                return size;
            }
        });
    }

    @Test
    public void microphoneIsEncodedToMp3AndReportedToLua() throws Exception {
        TestHost.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone((short) 8000);
        AudioRecordUtils.getInstance(app).resetRecord(true);
        AudioRecordUtils rec = AudioRecordUtils.getInstance(app);
        File dir = new File(app.getFilesDir(), "voice");
        String params = "{\"tag\":\"rt\",\"name\":\"v.mp3\",\"path\":\"" + dir + "\"}";
        // A malformed JSON argument gives 3, a fresh start gives 0, and a start while already
        // recording gives 2.
        assertEquals(3, rec.startRecord("{bad"));
        assertEquals(0, rec.startRecord(params));
        assertEquals(2, rec.startRecord(params));
        // Polls up to 100 times at 20 ms, about 2 s in all, for the first nonzero volume.
        for (int i = 0; i < 100 && rec.getVolume() == 0; i++) Thread.sleep(20);
        assertEquals(8000, rec.getVolume());
        assertTrue(rec.stopRecord());
        // The result sits as escaped JSON inside the Lua message, hence the backslash-quoted
        // isSuccess.
        TestHost.awaitLua("\"tag\":\"rt\"", "\"1001\"", "isSuccess\\\":true", "v.mp3");
        assertFalse(rec.isRecording());
        byte[] mp3 = Files.readAllBytes(new File(dir, "v.mp3").toPath());
        assertTrue(mp3.length > 100);
        // The first 11 bits set are the MPEG audio frame sync, so the file opens on an MP3 frame
        // header.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        // the PCM cache holds each 16-bit sample whole, low byte first: 8000 is 0x1F40
        byte[] pcm = Files.readAllBytes(new File(dir, "v.mp3.temp.pcm").toPath());
        assertEquals(0x40, pcm[0] & 0xFF);
        assertEquals(0x1F, pcm[1] & 0xFF);

        rec.hasPermission("{\"tag\":\"pt\"}");
        TestHost.awaitLua("\"tag\":\"pt\"", "\"1002\"", "hasPermission\\\":true");

        // With max_file_size 1, the recording ends and reports success on its own, under the
        // default file name, without any stopRecord.
        assertEquals(0, rec.startRecord("{\"tag\":\"mx\",\"max_file_size\":1}"));
        TestHost.awaitLua("\"tag\":\"mx\"", "isSuccess\\\":true", "audio_record_file.mp3");
        // a recording stopped before its max length leaves the next one running past that length
        long started = System.currentTimeMillis();
        assertEquals(0, rec.startRecord("{\"tag\":\"ml\",\"max_audio_length\":1}"));
        for (int i = 0; i < 100 && rec.getVolume() == 0; i++) Thread.sleep(20);
        assertTrue(rec.stopRecord());
        TestHost.awaitLua("\"tag\":\"ml\"", "isSuccess\\\":true");
        assertEquals(0, rec.startRecord("{\"tag\":\"nx\"}"));
        // Waits until 1300 ms after the moment before ml started, so any timer left from ml's
        // limit would already have fired. Reads still rising over the next 200 ms then show that
        // nx is still capturing.
        Thread.sleep(Math.max(0, 1300 - (System.currentTimeMillis() - started)));
        int before = reads;
        Thread.sleep(200);
        assertTrue(reads > before);
        assertTrue(rec.stopRecord());
        TestHost.awaitLua("\"tag\":\"nx\"", "isSuccess\\\":true");
        microphone((short) 0);
        assertEquals(0, rec.startRecord(params));
        // With silence, the recording ends without stopRecord, fails with no volume, and leaves no
        // temp MP3 behind.
        TestHost.awaitLua("\"tag\":\"rt\"", "isSuccess\\\":false", "no volume");
        assertFalse(new File(dir, "v.mp3.temp.mp3").exists());
    }
}
