/*
 * Runs a single background thread, started by the constructor, that blocks on a queue of at most
 * 15 DiscoverRequestData. For each request it fetches map data through DiscoverApi, sets lable_id
 * on every item, and passes each non-null result to IOnDataRequested. The callback runs on that
 * worker thread. stop() interrupts the thread, which ends its loop.
 */
package com.valrirel.fangyan.core.discovery;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.mapping.discover.DiscoverMapData;
import com.valrirel.fangyan.core.mapping.discover.DiscoverRequestData;
import com.valrirel.fangyan.http.DiscoverApi;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 地图数据预加载：在后台线程中依次取出队列中的请求并获取数据。
 */
public class DiscoverMapPreRequestSchedule {

    private static String TAG = DiscoverMapPreRequestSchedule.class
            .getSimpleName();

    public static class MapDataRequestTaskBean {
        public int pageIndex = 0;
        public int pageSize = 0;

    }

    private BlockingQueue<DiscoverRequestData> requestQueue;

    private IOnDataRequested callback;

    private Thread worker;

    public DiscoverMapPreRequestSchedule(final IOnDataRequested callback) {
        super();
        this.callback = callback;
        // Holds at most 15 pending requests; take() below blocks while the queue is empty.
        requestQueue = new ArrayBlockingQueue<DiscoverRequestData>(15);

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Start preload  thread !");
                    DiscoverRequestData request = null;
                    while (true) {
                        // Blocks until a request arrives. An interrupt while waiting throws
                        // InterruptedException, which ends the thread.
                        request = requestQueue.take();

                        List<DiscoverMapData> datas = DiscoverApi.getInstance(null).fetchMapData(
                        		request);

                        Log.d(TAG, "preload data datas size :"
                                + (datas == null ? 0 : datas.size()) + " " + request);

                        if (datas != null) {
                            // A new Random seeded with 20 is built for each batch, so every batch
                            // gets the same sequence of labels, each carrying a number from 0 to
                            // 9.
                            Random random = new Random(20);
                            // 随机给一个lable_id
                            for (DiscoverMapData dd : datas) {
                                dd.lable_id = "标签 ： " + random.nextInt(10);
                            }

                            // Called on the worker thread; null results are never passed on.
                            callback.onDataRequested(datas);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        worker.start();
    }

    public void stop() {
        // If the worker is in the middle of a fetch, it stops at its next take() as long as the
        // interrupt flag is still set by then.
        worker.interrupt();
    }

}
