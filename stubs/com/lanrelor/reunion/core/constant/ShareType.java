// Stand-in for the fusion SDK core's ShareType (outside code that cannot be had here); the vivo
// channel shares nothing.
package com.lanrelor.reunion.core.constant;

public enum ShareType {
}
