/*
 * Decrypting input stream. It reads the wrapped stream in chunks of up to 512 bytes and passes
 * each chunk through SigmaCipher.doUpdate. The output is served from obuffer, between ostart and
 * ofinish. When the source reaches end, doFinal is called once and its output is served before -1
 * is returned. compareBuffer checks obuffer against rawObuffer and logs any difference.
 */
package com.google.android.exoplayer2.source.hls;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class SigmaStream extends FilterInputStream{
    private InputStream input;
    private SigmaCipher cipher;

    public Cipher rawCipher;
    private byte[] rawObuffer;

    /**
     * Holds one chunk of input. Its size caps the bytes read from the source on each refill.
     */
    private byte[] ibuffer = new byte[512];
    /**
     * Set once the source returns -1. After that, getMoreData returns -1 without reading again.
     */
    private boolean done = false;
    private int ostart = 0;
    private int ofinish = 0;
    private long oTime = 0;
    private long oRawTime = 0;
    private long same = 0;
    private byte[] obuffer;

    protected SigmaStream(InputStream stream) {
        super(stream);
        input = stream;
        cipher = null;
    }

    public SigmaStream(InputStream stream, SigmaCipher sigmaCipher) {
        super(stream);
        input = stream;
        cipher = sigmaCipher;
        same = 0;
    }

    /**
     * Refills obuffer and returns the number of new bytes. It returns 0 when the cipher produced
     * nothing for a chunk or threw IllegalStateException, so callers keep looping. It returns -1
     * once the input is over and doFinal gave nothing. At end of input, doFinal's output is
     * returned once and the following call gives -1.
     */
    private int getMoreData() throws IOException{
        if (done) return -1;

        int readin = input.read(ibuffer);

        if (readin == -1) {
            done = true;
            try {
				obuffer = cipher.doFinal();
            } catch (IllegalBlockSizeException e) {
                obuffer = null;
            } catch (BadPaddingException e) {
                obuffer = null;
            }
            if (obuffer == null) {
                return -1;
            } else {
                ostart = 0;
                ofinish = obuffer.length;
                return ofinish;
            }
        } else {
            try {
				obuffer = cipher.doUpdate(ibuffer, 0, readin);
            } catch (IllegalStateException e) {
                obuffer = null;
            }
            ostart = 0;
            ofinish = obuffer == null ? 0:obuffer.length;

            return ofinish;
        }
    }

    /**
     * Loops because one chunk may produce no output yet. The mask maps the signed byte to the
     * range 0..255.
     */
    public int read() throws IOException {
        if (ostart >= ofinish) {
            int i = 0;

            while (i == 0) {
                i = getMoreData();
            }

            if (i == -1) {
                return -1;
            }
        }

        return obuffer[ostart++] & 0xff;
    }

    public int read(byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    /**
     * Refills before checking len, so a call with len 0 can still consume input. Each call returns
     * at most what is buffered. With 100 bytes buffered and len 64, it copies 64 bytes and the
     * next call returns the other 36 without reading. A null b still advances ostart, which drops
     * those bytes.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (ostart >= ofinish) {
            int i = 0;

            while (i == 0) {
                i = getMoreData();
            }

            if (i == -1) {
                return -1;
            }
        }

        if (len <= 0) {
            return 0;
        }

        int t = ofinish - ostart;
        if (len < t) {
            t = len;
        }

        if (b != null) {
            System.arraycopy(obuffer, ostart, b, off, t);
        }

        ostart += t;

        return t;
    }

    /**
     * Skips only within the bytes already buffered and never reads more input. With nothing
     * buffered, it returns 0. A negative n also returns 0.
     */
    public long skip(long n) throws IOException {
        int available = ofinish - ostart;
        if (n > available) {
            n = available;
        }

        if (n < 0) {
            return 0;
        }

        ostart = (int) (ostart + n);
        return n;
    }

    public int available() throws IOException {
        return ofinish - ostart;
    }

    /**
     * Closes the source first, then calls doFinal and discards its output and exceptions.
     * Resetting the indices makes available() return 0 afterwards.
     */
    public void close() throws IOException {
        input.close();

        try {
            cipher.doFinal();
        } catch (IllegalBlockSizeException e) {

        } catch (BadPaddingException e) {

        }

        ostart = 0;
        ofinish = 0;
    }

    public boolean markSupported() {
        return false;
    }


    /**
     * If both buffers are null, it logs and returns true. If only one is null, it returns false,
     * and when only rawObuffer exists it also triggers cipher.log(). If both exist, it returns
     * true only when their lengths match and every byte is equal. Otherwise it logs either the
     * size mismatch or the number of differing bytes.
     */
    public boolean compareBuffer() {
        if (obuffer == null && rawObuffer == null) {
            Log.d("SigmaStream", "Buffer Null");
        } else if (obuffer == null && rawObuffer != null) {
            if (rawObuffer.length > 0) {
                Log.d("SigmaStream: rawObuffer", Integer.toString(rawObuffer.length));
                cipher.log();
            }
            return false;
        } else if (obuffer != null && rawObuffer == null) {
            if (obuffer.length > 0) {
                Log.d("SigmaStream: obuffer", Integer.toString(obuffer.length));
            }
            return false;
        } else {
            boolean valid = obuffer.length == rawObuffer.length;
            int count = 0;

            if (valid) {
                for (int i = 0; i < obuffer.length; i++) {
                    if (obuffer[i] != rawObuffer[i]) {
                        ++count;
                    }
                }

                if(count > 0) {
                    Log.d("SigmaStream: Count Diff", Integer.toString(count));
                }

            } else {
                Log.d("SigmaStream: Error Size", Integer.toString(obuffer.length) + "::" + Integer.toString(rawObuffer.length));
            }

            if (!valid || count != 0) {
                return false;
            }
        }
        return true;
    }
}
