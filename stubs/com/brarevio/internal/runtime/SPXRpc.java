// Stand-in for the SpotX ad SDK's runtime (an ad service, not rebuilt here).
package com.brarevio.internal.runtime;

public class SPXRpc {
    public final String id;
    private final boolean response;

    public SPXRpc(String id, boolean response) {
        this.id = id;
        this.response = response;
    }

    public boolean isResponse() {
        return response;
    }
}
