// Stand-in for the fusion SDK core's pay adapter interface (outside code that cannot be had
// here): the payment calls that a channel's PayAdapter implements.
package com.lanrelor.reunion.apiadapter;

import android.app.Activity;

import com.lanrelor.reunion.core.bean.OrderInfo;
import com.lanrelor.reunion.core.listener.ChannelSelectPayListener;
import com.lanrelor.reunion.core.listener.ReunionPayListener;

public interface IPayAdapter {
    void openPayPage(Activity activity, OrderInfo orderInfo, ChannelSelectPayListener channelSelectPayListener);

    void pay(Activity activity, OrderInfo orderInfo, ReunionPayListener listener);
}
