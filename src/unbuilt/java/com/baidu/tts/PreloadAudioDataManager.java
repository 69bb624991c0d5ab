/*
 * Passes AudioData items to a listener on one background thread. Data for a single serial number
 * flows straight through, while data for other serial numbers is buffered until a PLAY_FINISH item
 * releases the oldest buffered group. enqueue starts the worker lazily on a SYN_START item; stop
 * shuts the worker down and empties the queue. The dispatcher's currentSn and buffered map are
 * touched only from that worker thread.
 */
package com.baidu.tts;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PreloadAudioDataManager {

    private AudioDataListener listener;
    /**
     * Filled by enqueue and drained by the dispatcher's take. It has no capacity bound, so put
     * does not block on a full queue.
     */
    private final LinkedBlockingQueue requestQueue;
    /**
     * Null until the first SYN_START item, and replaced by a new pool whenever the previous one
     * has been shut down.
     */
    private PreloadThreadPool executor;

    private final String tag;

    private final PreloadConfig config;

    private final String managerName;

    public static class ResponseList {

        private final List list = Collections.synchronizedList(new ArrayList());

        private ResponseList() {
        }

        public List getList() {
            return list;
        }

    }

    public PreloadAudioDataManager(String name, AudioDataListener listener, PreloadConfig config) {
        this.tag = LogTagBuilder.buildTag("PreloadAudioDataManager", name);
        this.managerName = name;
        this.listener = listener;
        requestQueue = new LinkedBlockingQueue();
        this.config = config;
    }

    /**
     * shutdownNow interrupts the worker, then the call waits up to two seconds; a timeout or
     * interrupt is only logged. The queue is cleared either way, so items left from this run never
     * reach a later dispatcher. The dispatcher also calls this on SYN_ERROR.
     */
    public synchronized void stop() {

        LoggerProxy.d(tag, "stop begin");

        if (executor != null) {
            executor.shutdownNow();

            boolean isTerminated = false;
            try {
                isTerminated = executor.awaitTermination(TimeoutDuration.TWO_SECOND.getMillis(), TimeUnit.MILLISECONDS);
                LoggerProxy.d(tag, "isTerminated = " + isTerminated);
            } catch (InterruptedException e) {
                LoggerProxy.d(tag, "InterruptedException");
            }
        }
        requestQueue.clear();

    }

    public synchronized void enqueue(AudioData data) {

        // While no live worker exists, every item except SYN_START is dropped.
        if (executor == null || executor.isShutdown()) {

            if (data.getType() == CommandType.SYN_START) {
                // A single-thread pool, so items are dispatched one at a time in queue order.
                executor = new PreloadThreadPool(1, 1, 200,
                        new NamedThreadFactory(managerName, "bds-preloadAudio"));

                executor.execute(new ResponseDispatcher(config));

            } else {
                return;
            }
        }

        try {
            requestQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public class ResponseDispatcher implements Runnable {

        private String currentSn;
        private boolean running = true;
        /**
         * Buffered lists keyed by serial number, in insertion order. Once the size exceeds
         * config.getMaxSize(), the eldest is evicted. With a maximum of 3, buffering a fourth
         * serial number drops the oldest one's data.
         */
        private final Map responseMap;

        public ResponseDispatcher(final PreloadConfig config) {
            responseMap = Collections.synchronizedMap(new LinkedHashMap() {
                @Override
                public boolean removeEldestEntry(Map.Entry eldest) {
                    if (size() > config.getMaxSize()) {
                        LoggerProxy.e(tag, "removeEldestEntry size " + size());
                    }
                    return size() > config.getMaxSize();
                }
            });
        }

        /**
         * Data for the current serial number, or any serial number when none is current, goes
         * straight to the listener, and its serial number becomes current. Anything else is
         * appended to that serial number's buffered list.
         */
        private void dispatch(AudioData response, CommandType commandEnum, String sn) {

            int index = response.getIndex();

            if (currentSn == null || currentSn.equals(sn)) {

                LoggerProxy.d(tag, "runningSn = " + currentSn + " , serialNumber = " + sn + " , index = "
                        + index + " commandEnum = " + commandEnum);

                currentSn = sn;
                listener.onAudioData(response);
            } else {

                // Responses of another request are buffered until the running one finishes playing
                ResponseList responseList = (ResponseList) responseMap.get(sn);
                if (responseList == null) {
                    responseList = new ResponseList();
                }
                List list = responseList.getList();

                // An index of 1 or -1 discards whatever was already buffered for this serial
                // number before the item is added.
                if (Math.abs(index) == 1) {
                    list.clear();
                }

                list.add(response);

                LoggerProxy.d(tag, "index = " + index + " , serialNumber = " + sn + " commandEnum = "
                        + commandEnum + " , size = " + list.size());

                // Also inserts a newly created list. Putting an existing key again keeps its place
                // in the insertion order.
                responseMap.put(sn, responseList);

            }

        }

        @Override
        public void run() {
            try {
                while (running) {

                    AudioData data = (AudioData) requestQueue.take();
                    String sn = KeyUtils.toSerialNumber(data.getSource().getId());
                    CommandType commandEnum = data.getType();
                    AudioData response = data;
                    // PLAY_FINISH switches to the next buffered serial number, SYN_ERROR stops the
                    // whole manager, and every other type is dispatched.
                    if (commandEnum == CommandType.PLAY_FINISH) {

                        if (!sendNextResponses()) {
                            return;
                        }
                    } else if (commandEnum == CommandType.SYN_ERROR) {
                        stop();
                        return;
                    } else {

                        dispatch(response, commandEnum, sn);
                    }

                    if (Thread.currentThread().isInterrupted()) {
                        LoggerProxy.d(tag, "thread isInterrupted");
                        return;
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        /**
         * Takes the eldest buffered serial number, makes it current, replays its items to the
         * listener in order and removes it. With nothing buffered, currentSn is cleared so the
         * next item of any serial number is accepted directly. Returns false only when interrupted
         * mid-replay, which leaves the entry in the map.
         */
        private boolean sendNextResponses() {
            Iterator entries = responseMap.entrySet().iterator();
            if (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                ResponseList value = (ResponseList) entry.getValue();
                String sn = (String) entry.getKey();
                currentSn = sn;

                List responseList = value.getList();

                LoggerProxy.d(tag, "responseList " + responseList.size() + " , sn = " + sn);

                for (int i = 0; i < responseList.size(); i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        LoggerProxy.d(tag, "thread isInterrupted in for");
                        return false;
                    }
                    AudioData audioData = (AudioData) responseList.get(i);

                    listener.onAudioData(audioData);

                }
                responseMap.remove(sn);
            } else {
                currentSn = null;
            }

            return true;
        }
    }

}
