/*
 * Abstract supplier of the client ID, JWT token, main Activity and extra data.
 */
package com.talribex.sigma.multiscreen;

import android.app.Activity;

public abstract class MultiScreenAdapter {
    public abstract String getClientId();
    public abstract String getJwtToken();
    public abstract Activity getMainActivity();
    public abstract String getExtraData();
}
