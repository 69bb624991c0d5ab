package com.selmero.reader.data.action;

import com.selmero.reader.util.Logger;

/** Stand-in for the host's analytics service: it only logs each event. */
public class BuryingPointAPI {
    public static void trackClick(JsonObject event) {
        Logger.I("BuryingPoint", "click " + event);
    }

    public static void trackShow(JsonObject event) {
        Logger.I("BuryingPoint", "show " + event);
    }
}
