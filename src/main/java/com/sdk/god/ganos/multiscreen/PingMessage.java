package com.sdk.god.ganos.multiscreen;

import com.talribex.sigma.multiscreen.DataMultilScreen;

/**
 * The state PingClient reports: the same data the player side reads as DataMultilScreen.
 */
public class PingMessage extends DataMultilScreen {
}
