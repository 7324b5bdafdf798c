// Stand-in for a callback of the vivo union SDK (outside code that cannot be had here), with the
// members that the vivo adapters implement.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int status);

    void onVivoAccountLoginCancel();
}
