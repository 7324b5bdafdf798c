// Stand-in for the fusion SDK core's ServerMode (outside code that cannot be had here).
package com.lanrelor.reunion.core.config;

public enum ServerMode {
    PROD
}
