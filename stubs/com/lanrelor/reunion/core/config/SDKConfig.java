// Stand-in for the fusion SDK core's SDKConfig (outside code that cannot be had here): the game
// always runs against the production servers.
package com.lanrelor.reunion.core.config;

public class SDKConfig {

    public static ServerMode getServerMode() {
        return ServerMode.PROD;
    }
}
