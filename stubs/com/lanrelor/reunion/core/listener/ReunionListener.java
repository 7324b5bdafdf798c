// Stand-in for a listener of the fusion SDK core (outside code that cannot be had here), with
// the members that the vivo adapters and the game call.
package com.lanrelor.reunion.core.listener;

public interface ReunionListener {
    void onSuccess();

    void onFailed(String message);
}
