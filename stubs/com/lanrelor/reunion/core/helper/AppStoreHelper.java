// Stand-in for the fusion SDK core's AppStoreHelper (outside code that cannot be had here): keeps
// the game's listener for each app-store function until the channel answers it.
package com.lanrelor.reunion.core.helper;

import com.lanrelor.reunion.core.constant.FuncType;
import com.lanrelor.reunion.core.listener.ReunionListener;

public class AppStoreHelper {
    private static ReunionListener openReviewListener;
    private static ReunionListener openUpdateListener;

    public static void setListener(FuncType funcType, ReunionListener listener) {
        if (funcType == FuncType.OPEN_REVIEW_IN_APP_STORE) {
            openReviewListener = listener;
        } else {
            openUpdateListener = listener;
        }
    }

    public static ReunionListener getOpenReviewListener() {
        return openReviewListener;
    }

    public static ReunionListener getOpenUpdateListener() {
        return openUpdateListener;
    }
}
