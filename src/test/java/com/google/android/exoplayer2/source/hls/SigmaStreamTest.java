/*
 * Checks that SigmaStream gives back the plaintext of an AES/CBC/PKCS5 ciphertext. Each segment is
 * encrypted here under the test's key and IV, then read through a SigmaStream whose SigmaCipher
 * was initialised with the same pair. The test also covers a ciphertext cut short and the device
 * description that SigmaDrmUtils.getAgen builds. setUp runs before each test and sets
 * HlsMediaSource.context and the secure android_id that getAgen reads.
 */
package com.google.android.exoplayer2.source.hls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SigmaStreamTest {
    /**
     * Sixteen ASCII bytes each, an AES-128 key and a block-sized IV, shared by encrypt and open so
     * the stream can undo what encrypt produced.
     */
    private final byte[] key = "0123456789abcdef".getBytes();
    private final byte[] iv = "fedcba9876543210".getBytes();
    /**
     * Set only by the wrapped input's close override, so it shows that SigmaStream.close reaches
     * the underlying stream.
     */
    private boolean closed;

    @Before
    public void setUp() {
        HlsMediaSource.context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(HlsMediaSource.context.getContentResolver(), "android_id", "device-42");
    }

    /**
     * PKCS5 padding always adds 1 to 16 bytes: 5000 plain bytes become 5008, and an empty input
     * becomes one 16-byte block.
     */
    private byte[] encrypt(byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    /**
     * Builds a fresh cipher for each stream, so streams opened in one test share no cipher state.
     */
    private SigmaStream open(byte[] segment) {
        SigmaCipher cipher = new SigmaCipher();
        cipher.init(key, iv);
        return new SigmaStream(new ByteArrayInputStream(segment) {
            @Override
            public void close() {
                closed = true;
            }
        }, cipher);
    }

    private static byte[] readAll(SigmaStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 700 is not a multiple of 16, so successive reads end partway through cipher blocks.
        byte[] chunk = new byte[700];
        int count;
        while ((count = stream.read(chunk, 0, chunk.length)) != -1) {
            out.write(chunk, 0, count);
        }
        return out.toByteArray();
    }

    @Test
    public void clearSegmentComesBackInChunksAndByteByByte() throws Exception {
        byte[] plain = new byte[5000];
        new Random(7).nextBytes(plain);
        SigmaStream stream = open(encrypt(plain));
        // read returns the byte as 0 to 255, so the signed plaintext byte is masked to compare.
        assertEquals(plain[0] & 0xff, stream.read());
        assertTrue(stream.available() > 0);
        // One byte read and nine skipped, so the remaining data must start at plaintext index 10.
        assertEquals(9, stream.skip(9));
        byte[] rest = readAll(stream);
        assertArrayEquals(Arrays.copyOfRange(plain, 10, plain.length), rest);
        stream.close();
        assertTrue(closed);

        SigmaStream byteByByte = open(encrypt(plain));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = byteByByte.read()) != -1) {
            out.write(b);
        }
        assertArrayEquals(plain, out.toByteArray());

        // The empty plaintext still yields one padding block, which must decrypt to an immediate
        // end of stream.
        assertEquals(-1, open(encrypt(new byte[0])).read());
    }

    @Test
    public void cutSegmentEndsTheStream() throws Exception {
        byte[] plain = new byte[3000];
        new Random(9).nextBytes(plain);
        byte[] encrypted = encrypt(plain);
        // The 3008-byte ciphertext is cut to 3003, leaving a partial last block; only a strictly
        // shorter, correct prefix is required, not a particular length.
        byte[] clear = readAll(open(Arrays.copyOf(encrypted, encrypted.length - 5)));
        assertTrue(clear.length < plain.length);
        assertArrayEquals(Arrays.copyOf(plain, clear.length), clear);
    }

    @Test
    public void agenDescribesTheDevice() throws Exception {
        JSONObject agen = new JSONObject(SigmaDrmUtils.getAgen(HlsMediaSource.context));
        assertEquals("device-42", agen.getString("deviceId"));
        assertEquals(Build.MODEL, agen.getString("model"));
        // Spaces in the device name appear as '+' in the JSON.
        assertEquals(SigmaDrmUtils.getDeviceName().replace(' ', '+'), agen.getString("deviceName"));
        assertEquals(Build.VERSION.SDK_INT, agen.getInt("osVersion"));
    }
}
