// Stand-in for the fusion SDK core's RoleEvent (outside code that cannot be had here): the role
// events that the game reports.
package com.lanrelor.reunion.core.constant;

public enum RoleEvent {
    CREATE_ROLE("createRole"),
    ENTER_GAME("enterGame"),
    LEVEL_UP("levelUp");

    private final String eventName;

    RoleEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
