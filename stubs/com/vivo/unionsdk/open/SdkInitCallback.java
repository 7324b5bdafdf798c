// Stand-in for a callback of the vivo union SDK (outside code that cannot be had here), with the
// members that the vivo adapters implement.
package com.vivo.unionsdk.open;

public interface SdkInitCallback {
    void onInitFinished();
}
