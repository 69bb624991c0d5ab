/*
 * logElapsed logs the milliseconds since the previous markStart or logElapsed and restarts the
 * clock; before any mark, the figure is full epoch milliseconds.
 */
package reader40;

import com.selmero.reader.util.Logger;

public class ReadChainTimer {


    private static long startTime = 0;

    public static void logElapsed(String action) {

        long time = System.currentTimeMillis();
        Logger.E("阅读链时间", action + ":" + (time - startTime) + "毫秒");
        markStart();
    }

    public static void markStart() {
        startTime = System.currentTimeMillis();
    }

}
