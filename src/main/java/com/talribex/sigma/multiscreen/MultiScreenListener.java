/*
 * Callbacks receive a DataMultilScreen, a state with a string, or just a string.
 */
package com.talribex.sigma.multiscreen;

public abstract class MultiScreenListener {
	public abstract void onData(DataMultilScreen data);
    public abstract void onData(final int state,final String data);
    public abstract void onData(final String data);
}
