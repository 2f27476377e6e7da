// Stand-in for Create's server config.
package com.simibubi.create.infrastructure.config;

import java.util.concurrent.atomic.AtomicInteger;

public final class AllConfigs {
    private static final AllConfigs SERVER = new AllConfigs();
    public final Kinetics kinetics = new Kinetics();

    public static AllConfigs server() {
        return SERVER;
    }

    public static final class Kinetics {
        /**
         * Starts at 12 and is never loaded from a config file, unlike Create's server config.
         */
        public final AtomicInteger rollerFillDepth = new AtomicInteger(12);
    }
}
