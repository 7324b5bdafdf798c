// Stand-in for the fusion SDK core's OrderInfo (outside code that cannot be had here): the order
// that the game pays for. infullData is the channel's pay parameters, as JSON, from the game
// server.
package com.lanrelor.reunion.core.bean;

public class OrderInfo {
    private String infullData;

    public String getInfullData() {
        return infullData;
    }

    public void setInfullData(String infullData) {
        this.infullData = infullData;
    }
}
