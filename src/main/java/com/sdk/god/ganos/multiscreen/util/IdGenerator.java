package com.sdk.god.ganos.multiscreen.util;

import java.util.UUID;

public class IdGenerator {

    /**
     * A new unique session id.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
