// Stand-in for the fusion SDK core's FuncType (outside code that cannot be had here): the extra
// functions that the game asks of a channel through callFunction.
package com.lanrelor.reunion.core.constant;

public enum FuncType {
    OPEN_REVIEW_IN_APP_STORE,
    OPEN_UPDATE_IN_APP_STORE
}
