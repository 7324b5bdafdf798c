// Stand-in for the fusion SDK core's PlayerState (outside code that cannot be had here): where a
// stop or restart of the game comes from.
package com.lanrelor.reunion.core.constant;

public enum PlayerState {
    SYSTEM
}
