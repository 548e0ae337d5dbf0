/*
 * Checks the tone generator both over HTTP and directly. The first test starts the tonegen server
 * on a free port and parses the fixed 44-byte WAV header of a two-key response. The second test
 * generates one key into a file and uses a single-frequency Fourier sum to show that only that
 * key's row and column frequencies are present.
 */
package org.glassfish.jersey.examples.tonegen;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WavResourceTest {

    @Test
    public void servesAWavOfTheRequestedTonesAndRefusesUnknownKeys() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path logFile = Files.createTempFile("tonegen", ".log");
        Server server = App.startServer(URI.create("http://localhost:" + port + "/"), logFile);
        try {
            // Query parameters are appended to this prefix; only the first request gives
            // toneDuration and silenceDuration.
            String wav = "http://localhost:" + port + "/wav?toneSequence=";
            byte[] body;
            try (InputStream in = new URL(wav + "12&toneDuration=100&silenceDuration=50").openStream()) {
                body = in.readAllBytes();
            }
            ByteBuffer header = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            // Two keys, each with 800 tone samples (100 ms) plus 400 silence samples (50 ms), at 2
            // bytes per sample: 2 * 1200 * 2 = 4800 bytes.
            int dataBytes = 2 * (800 + 400) * 2;
            assertEquals("RIFF", new String(body, 0, 4, StandardCharsets.US_ASCII));
            assertEquals("WAVE", new String(body, 8, 4, StandardCharsets.US_ASCII));
            // Header offsets checked: 22 is the channel count, 24 the sample rate, 34 the bits per
            // sample and 40 the data chunk size. The whole body must be the header plus the data.
            assertEquals(1, header.getShort(22));
            assertEquals(8000, header.getInt(24));
            assertEquals(16, header.getShort(34));
            assertEquals(dataBytes, header.getInt(40));
            assertEquals(44 + dataBytes, body.length);

            // 'x' is not a key, and the test expects the server to answer 500 for it.
            HttpURLConnection unknownKey = (HttpURLConnection) new URL(wav + "1x").openConnection();
            assertEquals(500, unknownKey.getResponseCode());
        } finally {
            server.stop();
            Files.delete(logFile);
        }
    }

    /**
     * Returns the magnitude of one Fourier coefficient divided by the sample count. A sine of
     * amplitude A at exactly this frequency gives about A / 2, and other frequencies give much
     * less.
     */
    private static double strength(short[] samples, int frequency) {
        double re = 0;
        double im = 0;
        for (int i = 0; i < samples.length; i++) {
            re += samples[i] * Math.cos(2 * Math.PI * frequency * i / ToneGenerator.SAMPLE_RATE);
            im += samples[i] * Math.sin(2 * Math.PI * frequency * i / ToneGenerator.SAMPLE_RATE);
        }
        return Math.hypot(re, im) / samples.length;
    }

    @Test
    public void soundsEachKeyAsItsRowAndColumnFrequencies() throws Exception {
        File file = new File(ToneGenerator.generate("#", 100, 0));
        short[] samples = new short[800];
        // With no silence, the file is the 44-byte header followed by 800 samples, which is 1600
        // bytes.
        ByteBuffer.wrap(Files.readAllBytes(file.toPath()), 44, 1600).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(samples);
        file.delete();
        // '#' mixes 941 Hz and 1477 Hz, each at amplitude 0.45 * 32767 (about 14745), so each
        // shows a strength near 7370, above 5000. The other six keypad frequencies must stay under
        // 500.
        for (int frequency : new int[] {941, 1477}) {
            assertTrue(frequency + " Hz", strength(samples, frequency) > 5000);
        }
        for (int frequency : new int[] {697, 770, 852, 1209, 1336, 1633}) {
            assertTrue(frequency + " Hz", strength(samples, frequency) < 500);
        }
    }
}
