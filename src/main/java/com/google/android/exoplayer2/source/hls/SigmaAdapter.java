/*
 * Supplies the authentication token that SigmaHelper.getAuthenToken hands out.
 */
package com.google.android.exoplayer2.source.hls;

public interface SigmaAdapter {
    String authenToken();
}
