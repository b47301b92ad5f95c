package com.privator.communication_center.live_pointer.utils;

import com.privator.communication_center.call.Call;

/**
 * Call status switchMapping
 */
public final class CallStatusSwitchMap {

    /**
     * Indexed by Call.Status ordinal; listed statuses map to 1 through 7, and any other status
     * stays 0.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized by values() so every status ordinal is a valid index.
        int[] mapping = new int[Call.Status.values().length];
        $EnumSwitchMapping$0 = mapping;
        mapping[Call.Status.IDLE.ordinal()] = 1;
        $EnumSwitchMapping$0[Call.Status.DIALING.ordinal()] = 2;
        $EnumSwitchMapping$0[Call.Status.RINGING.ordinal()] = 3;
        $EnumSwitchMapping$0[Call.Status.ANSWERING.ordinal()] = 4;
        $EnumSwitchMapping$0[Call.Status.ANSWERED.ordinal()] = 5;
        $EnumSwitchMapping$0[Call.Status.CONNECTING.ordinal()] = 6;
        $EnumSwitchMapping$0[Call.Status.CONNECTED.ordinal()] = 7;
    }
}
