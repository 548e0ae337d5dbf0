/*
 * Synthesises touch-tone audio into a temporary WAV file. Each key of the sequence becomes a run
 * of samples summing one row sine wave and one column sine wave, followed by zero samples for the
 * silence. All samples are collected as little-endian 16-bit PCM and then written out through the
 * javax.sound WAVE writer.
 */
package org.glassfish.jersey.examples.tonegen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;

/**
 * Makes the WAV file of a tone sequence: each key (0-9, *, #, A-D) sounds as its two telephone (DTMF)
 * frequencies for the tone duration, then a silence follows; durations are in milliseconds.
 */
public class ToneGenerator {

    /**
     * This is package-private so tests can compute per-sample phases with the same rate.
     */
    static final float SAMPLE_RATE = 8000f;
    /**
     * The keys are laid out as the 4x4 keypad, row by row. A key's index / 4 picks its row
     * frequency and index % 4 its column; for example, '#' at index 14 gives 941 Hz and 1477 Hz.
     */
    private static final String KEYS = "123A456B789C*0#D";
    private static final int[] ROW_FREQUENCIES = {697, 770, 852, 941};
    private static final int[] COLUMN_FREQUENCIES = {1209, 1336, 1477, 1633};

    /**
     * Returns the path of a temporary file holding 16-bit mono PCM at 8 kHz.
     */
    public static String generate(String toneSequence, int toneDuration, int silenceDuration)
            throws LineUnavailableException, IOException {
        // Samples per key tone: for example, 100 ms gives 8000 * 100 / 1000 = 800 samples.
        int toneSamples = (int) (SAMPLE_RATE * toneDuration / 1000);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (char key : toneSequence.toCharArray()) {
            // Upper-casing lets a-d match A-D; any other character outside KEYS aborts the whole
            // sequence.
            int index = KEYS.indexOf(Character.toUpperCase(key));
            if (index < 0) {
                throw new IllegalArgumentException("No tone for key '" + key + "'.");
            }
            for (int i = 0; i < toneSamples; i++) {
                double t = i / SAMPLE_RATE;
                double value = Math.sin(2 * Math.PI * ROW_FREQUENCIES[index / 4] * t)
                        + Math.sin(2 * Math.PI * COLUMN_FREQUENCIES[index % 4] * t);
                // Each sine is at most 1, so the sum is at most 2. Scaled by 0.45, it peaks near
                // 0.9 of the short range and never overflows.
                short sample = (short) (value * 0.45 * Short.MAX_VALUE);
                // The low byte goes first, then the high byte, matching the little-endian format
                // declared below; write keeps only the low 8 bits of its int.
                pcm.write(sample);
                pcm.write(sample >> 8);
            }
            // Zero bytes are silence at 2 bytes per sample; for example, 50 ms gives 400 samples,
            // which is 800 bytes.
            pcm.write(new byte[(int) (SAMPLE_RATE * silenceDuration / 1000) * 2]);
        }
        byte[] data = pcm.toByteArray();
        AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
        File wavFile = File.createTempFile("tones", ".wav");
        // deleteOnExit removes the file only when the JVM exits, so callers can read the returned
        // path until then.
        wavFile.deleteOnExit();
        // The frame count is the byte count / 2, because each mono 16-bit frame is 2 bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2),
                AudioFileFormat.Type.WAVE, wavFile);
        return wavFile.getPath();
    }
}
