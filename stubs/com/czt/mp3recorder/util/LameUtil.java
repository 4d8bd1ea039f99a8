// Stand-in for the mp3recorder library's LameUtil (JNI binding of native LAME): the native library
// is not served here, so the same static calls hand the PCM to jump3r, a Java port of LAME.
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    /**
     * quality is LAME's 0 (best) to 9 (fastest); outBitrate in kbps.
     */
    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        close();
        channels = inChannel;
        AudioFormat source = new AudioFormat(inSamplerate, 16, inChannel, true, false);
        encoder = new LameEncoder(source, outBitrate,
                inChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
        // Same settings with the output rate fixed, as the native init sets it (else LAME picks one).
        encoder.setFormat(source, new AudioFormat(outSamplerate, 16, inChannel, true, false));
    }

    /**
     * Encodes samples per channel (mono takes bufferLeft only); returns the bytes written to mp3buf.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0, p = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? bufferLeft[i] : bufferRight[i];
                pcm[p++] = (byte) s;
                pcm[p++] = (byte) (s >> 8);
            }
        }
        byte[] out = new byte[encoder.getMP3BufferSize()];
        int written = 0;
        for (int off = 0; off < pcm.length; off += encoder.getPCMBufferSize()) {
            int n = encoder.encodeBuffer(pcm, off, Math.min(encoder.getPCMBufferSize(), pcm.length - off), out);
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    /**
     * Writes the encoder's last frames to mp3buf; returns their length.
     */
    public static int flush(byte[] mp3buf) {
        byte[] out = new byte[encoder.getMP3BufferSize()];
        int n = encoder.encodeFinish(out);
        System.arraycopy(out, 0, mp3buf, 0, n);
        return n;
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
