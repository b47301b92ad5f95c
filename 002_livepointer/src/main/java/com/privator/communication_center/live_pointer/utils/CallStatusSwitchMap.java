/*
 * Maps each Call.Status ordinal to an int case number, filled once when the class loads.
 */
package com.privator.communication_center.live_pointer.utils;

import com.privator.communication_center.call.Call;

/**
 * Call status switchMapping
 */
public final class CallStatusSwitchMap {

    public static final int[] MAPPING;

    static {
        // Sized by the enum's value count so every ordinal is a valid index; statuses not set
        // below keep 0.
        MAPPING = new int[Call.Status.values().length];
        MAPPING[Call.Status.IDLE.ordinal()] = 1;
        MAPPING[Call.Status.DIALING.ordinal()] = 2;
        MAPPING[Call.Status.RINGING.ordinal()] = 3;
        MAPPING[Call.Status.ANSWERING.ordinal()] = 4;
        MAPPING[Call.Status.ANSWERED.ordinal()] = 5;
        MAPPING[Call.Status.CONNECTING.ordinal()] = 6;
        MAPPING[Call.Status.CONNECTED.ordinal()] = 7;
    }
}
