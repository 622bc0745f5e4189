package com.evvolin.kiosoft2.models;

import java.util.List;

/**
 * EventBus event about My Cycles: tag 2 = the list changed, 14 = a machine's remaining time
 * changed (restart its timer), 5 = a machine finished (drop its timer).
 */
public class HomeMachineTimerEvent {
    private final int tag;
    private final List<RoomStatus> dataSet;
    /**
     * The one machine for tags 14 and 5; tag 2 carries the whole list in dataSet.
     */
    private final RoomStatus status;

    /**
     * Keeps the caller's list as given, so later changes to it are seen by subscribers.
     */
    public HomeMachineTimerEvent(int tag, List<RoomStatus> dataSet, RoomStatus status) {
        this.tag = tag;
        this.dataSet = dataSet;
        this.status = status;
    }

    public int getTag() {
        return tag;
    }

    public List<RoomStatus> getDataSet() {
        return dataSet;
    }

    public RoomStatus getStatus() {
        return status;
    }
}
