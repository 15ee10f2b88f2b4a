// Stand-in for the native decryption library behind SigmaCipher (not to be had here): the same
// eight calls on a handle, doing AES-128-CBC with PKCS7 padding with the key and IV as given. The
// device id is taken and kept with the handle.
package com.google.android.exoplayer2.source.hls;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class NativeHelper {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();

    private static final class Session {
        Cipher cipher;
        byte[] iv;
        String deviceId;
        long in;
        long out;
    }

    private NativeHelper() {
    }

    /** Creates a handle. */
    public static long ULrgixjazlNDZaJ() {
        long handle = nextHandle.getAndIncrement();
        sessions.put(handle, new Session());
        return handle;
    }

    /** Resets the handle's cipher. */
    public static void klxniiyShApHEJC(long handle) {
        try {
            sessions.get(handle).cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the IV. */
    public static void MZCHtmjBydsoPin(long handle, byte[] iv) {
        sessions.get(handle).iv = iv.clone();
    }

    /** Keeps the device id and starts decrypting with the key. */
    public static void WdOZexTAZmoXfcA(long handle, String deviceId, byte[] key) {
        Session session = sessions.get(handle);
        session.deviceId = deviceId;
        try {
            session.cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(session.iv));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a chunk; null while the input has not filled a block. */
    public static byte[] iaELfjFetyKEykh(long handle, byte[] input, int offset, int length) {
        Session session = sessions.get(handle);
        session.in += length;
        byte[] out = session.cipher.update(input, offset, length);
        if (out != null) {
            session.out += out.length;
        }
        return out;
    }

    /** Finishes decrypting and strips the padding. */
    public static byte[] tGTFSOhhwgogkow(long handle) throws IllegalBlockSizeException, BadPaddingException {
        Session session = sessions.get(handle);
        byte[] out = session.cipher.doFinal();
        session.out += out.length;
        return out;
    }

    /** Logs the handle's counts. */
    public static void GEkWMMdfSJTkTHV(long handle) {
        Session session = sessions.get(handle);
        Log.d("NativeHelper", "handle " + handle + " in " + session.in + " out " + session.out);
    }

    /** Frees the handle. */
    public static void IYzqONGpcpGRJek(long handle) {
        sessions.remove(handle);
    }
}
