// Stand-in for the vivo union SDK's VivoConfigInfo (outside code that cannot be had here): the
// init options.
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
    boolean passPrivacy;

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }
}
