/*
 * Wraps a native object whose handle is created in the constructor and released in finalize. Call
 * init first: it makes three native calls in a fixed order, passing the IV and then the device ID
 * together with the key. Each doUpdate call feeds one chunk and returns that chunk's output.
 * doFinal returns whatever output remains at the end. Both add the length of any returned array to
 * outSize, while inSize adds up the input lengths.
 */
package com.google.android.exoplayer2.source.hls;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SigmaCipher {
    private long inSize;
    private long outSize;
    private boolean didUpdate;
    private long nativeObj;

    protected  SigmaCipher() {
        didUpdate = false;
        outSize = 0;
        inSize = 0;
        nativeObj = NativeHelper.ULrgixjazlNDZaJ();
    }

    public void init(byte[] encryptKey, byte[] encryptKeyIv) {
        NativeHelper.klxniiyShApHEJC(this.nativeObj);
        NativeHelper.MZCHtmjBydsoPin(this.nativeObj, encryptKeyIv);
        NativeHelper.WdOZexTAZmoXfcA(this.nativeObj, SigmaDrmUtils.getDeviceId(HlsMediaSource.context), encryptKey);
    }

    public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
        byte[] b = NativeHelper.tGTFSOhhwgogkow(this.nativeObj);
        if(b != null) {
            this.outSize += b.length;
        }
        return b;
    }

    public byte[] doUpdate(byte[] input, int inputOffset, int inputLen) {
        if(!this.didUpdate) {
            didUpdate = true;
        }
        // This is computed before inSize grows, so it is true only while no input has been
        // counted. A zero-length first call leaves inSize at 0, so the next call also counts as
        // first and repeats the extra native call below.
        boolean first = this.inSize == 0;
        this.inSize += inputLen;
        byte[] b = NativeHelper.iaELfjFetyKEykh(this.nativeObj, input, inputOffset, inputLen);
        if(first) {
            NativeHelper.GEkWMMdfSJTkTHV(this.nativeObj);
        }

        if(b != null) {
            this.outSize += b.length;
        }
        return b;
    }

    /**
     * Makes the same native call that doUpdate makes after the first chunk.
     * SigmaStream.compareBuffer calls it when it finds a mismatch.
     */
    public void log() {
        NativeHelper.GEkWMMdfSJTkTHV(this.nativeObj);
    }

    /**
     * The native handle is freed only when the garbage collector finalizes this object.
     */
    protected void finalize() throws Throwable {
        NativeHelper.IYzqONGpcpGRJek(this.nativeObj);
        super.finalize();
    }
}
