/*
 * Runs chapter downloads as a started Android service. The static helpers send intents;
 * onStartCommand drops repeats through isDuplicate and adds the rest to pendingQueue, which the
 * single DownloadThread drains lowest priority number first. For each entry the worker waits for
 * room in the four-slot activeQueue, maps the request serial to the entry in activeTasks and
 * submits the request. ChapterDownloadListener later removes the entry from both. shutdown stops
 * the worker and the service, and onDestroy shuts down the executor and pool.
 */
package com.netease.snailread.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.HttpTask;
import com.netease.http.task.TaskExecutor;
import com.netease.http.task.TaskListener;
import com.netease.common.Logger;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.transaction.book.ChapterFileTransaction;
import com.netease.snailread.util.DeviceNetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

@SuppressWarnings("unchecked")
public class ChapterDownloadService extends Service
{
    private DownloadThread workerThread;

    // 待分发的请求
    private PriorityBlockingQueue<ChapterEntry> pendingQueue;

    // 已经分发的活跃请求
    LinkedBlockingQueue<ChapterEntry> activeQueue;

    /**
     * Maps a request serial to its entry for downloads under way. The worker thread writes it and
     * the listener removes from it, hence a concurrent map.
     */
    Map<Integer, ChapterEntry> activeTasks;

    private TaskExecutor requestQueue;

    private RequestQueue threadPool;

    private TaskListener downloadListener;

    /**
     * Largest priority number the worker still downloads; updateMaxChapters sets it to 10 on Wi-Fi
     * and to 5 otherwise at every start command.
     */
    private int maxChapters = 10;

    private boolean stopped = false;

    public ChapterDownloadService ()
    {
        downloadListener = new ChapterDownloadListener(this);
    }

    public static void startDownload(Context context, ChapterEntry entry)
    {
        Intent intent = new Intent();
        intent.setClass(context, ChapterDownloadService.class);
        intent.setAction("com.netease.snailread.downloader.action.download");
        intent.putExtra("extra_single_chapter", entry);

        context.startService(intent);
    }

    public static void startDownloadList(Context context, ArrayList<ChapterEntry> list)
    {
        Intent intent = new Intent();
        intent.setClass(context, ChapterDownloadService.class);
        intent.setAction("com.netease.snailread.downloader.action.download");
        intent.putParcelableArrayListExtra("extra_chapter_list", list);

        context.startService(intent);
    }

    public static void stopDownloads(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, ChapterDownloadService.class);
        intent.setAction("com.netease.snailread.downloader.action.stopservice");
        context.startService(intent);
    }

    public static void checkNetwork(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, ChapterDownloadService.class);
        intent.setAction("com.netease.snailread.downloader.action.checknetwork");
        context.startService(intent);
    }

    /**
     * Returning null means the service cannot be bound; it is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("ChapterDownloadService", "DownloadService -> onCreate");
        Logger.log("ChapterDownloadService", "下载Service启动");
        pendingQueue = new PriorityBlockingQueue<>();
        // Capacity 4: with four entries active, the worker's put blocks until the listener or an
        // offline failure removes one, so at most four entries are active at once.
        activeQueue = new LinkedBlockingQueue<>(4);
        activeTasks = new ConcurrentHashMap<>();

        requestQueue = new TaskExecutor();
        threadPool = new RequestQueue(2, 3);
        RequestDispatcher dispatcher = new RequestDispatcher(requestQueue, threadPool);
        // This wiring is done before the worker starts, so the first submitTask finds the executor
        // already connected to the pool.
        requestQueue.setCallback(dispatcher);


        workerThread = new DownloadThread();
        workerThread.start();
    }

    /**
     * Attaches the listener and this service's executor to the task, submits it and returns the
     * task's serial, which is the key activeTasks uses.
     */
    protected int submitTask(HttpTask task, TaskListener listener)
    {
        task.setListener(listener);
        task.setExecutor(requestQueue);
        requestQueue.submit(task);
        return task.getSerial();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs for every action, so the limit follows the network state at the latest intent; the
        // checknetwork action does nothing beyond this.
        updateMaxChapters();

        switch (intent.getAction()) {
            case "com.netease.snailread.downloader.action.download": {
                if (intent.hasExtra("extra_single_chapter")) {
                    ChapterEntry chapterEntry = intent.getParcelableExtra("extra_single_chapter");
                    if (chapterEntry != null) {
                        synchronized (pendingQueue) {
                            if (!isDuplicate(chapterEntry))
                                pendingQueue.put(chapterEntry);
                        }
                    }
                }

                if (intent.hasExtra("extra_chapter_list")) {
                    ArrayList<ChapterEntry> entries = intent.getParcelableArrayListExtra("extra_chapter_list");
                    if (entries != null && entries.size() > 0) {
                        // Items of one list are checked only against what was queued before,
                        // because the filtered ones join pendingQueue after the loop. Two copies
                        // of a chapter in the same list therefore both get in, unless the chapter
                        // is already queued or downloading.
                        ArrayList<ChapterEntry> filterEntries = new ArrayList<>();
                        synchronized (pendingQueue) {
                            for (ChapterEntry entry : entries) {
                                if (entry != null && !isDuplicate(entry)) {
                                    filterEntries.add(entry);
                                }
                            }
                            if (filterEntries.size() > 0)
                                pendingQueue.addAll(filterEntries);
                        }
                    }
                }

                // If the process is killed, Android restarts the service and redelivers the
                // download intent, so the chapters are queued again.
                return START_REDELIVER_INTENT;
            }
            case "com.netease.snailread.downloader.action.checknetwork":
                return START_NOT_STICKY;
            case "com.netease.snailread.downloader.action.stopservice":
                shutdown();
                return START_NOT_STICKY;
            default:
                break;
        }

        return START_REDELIVER_INTENT;
    }

    private void updateMaxChapters()
    {
        if (DeviceNetworkUtil.isWifiActive(this.getApplicationContext())) {
            maxChapters = 10;
        } else {
            maxChapters = 5;
        }
    }

    /**
     * True means the entry should not be queued. The first queued copy of the chapter decides: if
     * the new entry has a lower priority number, that copy is marked finished so the worker skips
     * it, and false is returned; otherwise the new entry is the duplicate. With no queued copy, a
     * chapter in activeTasks also counts as a duplicate. Example: queued 10 and new 3 gives false;
     * queued 10 and new 10 gives true.
     */
    private boolean isDuplicate(ChapterEntry entry)
    {
        if (entry != null) {
            // 1. 先比较等待队列中是否存在相同章节
            Iterator iterator = pendingQueue.iterator();
            while (iterator.hasNext())
            {
                ChapterEntry existEntry = (ChapterEntry) iterator.next();
                if (existEntry.isSameChapter(entry)) {
                    if (entry.getPriority() < existEntry.getPriority()) {
                        existEntry.setFinished(true);
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            // 2. 再比较下载队列中是否存在相同章节
            return isDownloading(entry);
        }
        return false;
    }


    /** Whether the entry's chapter is among the downloads under way (activeTasks). */
    private boolean isDownloading(ChapterEntry entry)
    {
        for (ChapterEntry active : activeTasks.values()) {
            if (active.isSameChapter(entry))
                return true;
        }
        return false;
    }

    /**
     * The interrupt and the stop entry both wake a worker waiting in take, clearing activeQueue
     * frees a worker blocked in put, and stopped makes it leave on its next check. Any exception
     * is swallowed and gives false.
     */
    private boolean shutdown()
    {
        boolean ret = false;
        stopped = true;
        try {
            workerThread.interrupt();

            pendingQueue.put(ChapterEntry.createStopEntry());

            activeQueue.clear();
            stopSelf();

            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * The worker thread is not touched here. It ends only through stopped, which shutdown or its
     * own interrupt handler sets.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("ChapterDownloadService", "DownloadService -> onDestroy");
        Logger.log("ChapterDownloadService", "下载Service销毁");
        if (requestQueue != null) {
            requestQueue.shutdown();
            requestQueue = null;
        }

        if (threadPool != null) {
            threadPool.shutdown();
            threadPool = null;
        }
    }

    private class DownloadThread extends Thread {

        public DownloadThread() {

        }

        @Override
        public void run() {
            while (!stopped) {
                ChapterEntry entry = null;
                try {
                    // Blocks until an entry arrives; the lowest priority number comes out first.
                    entry = pendingQueue.take();
                    if (!stopped) {
                        // Copies retired by isDuplicate stay in the queue and are dropped here.
                        if (entry.isFinished())
                            continue;

                        // A second copy of a chapter still downloading: isDuplicate let it in
                        // while this thread held the chapter between take() and activeTasks.
                        if (isDownloading(entry))
                            continue;

                        // Off Wi-Fi only the chapters nearest the reader's (priority up to 5) are
                        // fetched; the others come when the reader asks for them again.
                        if (entry.getPriority() > maxChapters) {
                            // Example: create gives priority 10, so on Wi-Fi 10 > 10 is false and
                            // the entry downloads; off Wi-Fi 10 > 5 drops it with no message.
                            continue;
                        }

                        activeQueue.put(entry);
                    } else {
                        break;
                    }

                    if (!stopped) {
                        if (DeviceNetworkUtil.isConnected(getApplicationContext())) {
                            ApiRequest request = ChapterFileTransaction.createForChapter(entry.getBookId(), entry.getChapterId() + "", entry.getChapterName(), true);

                            // Links the later result or status callback, keyed by serial, back to
                            // this entry; put first, as a task that ends at once reports before
                            // submitTask returns.
                            activeTasks.put(request.getSerial(), entry);
                            submitTask(request, downloadListener);
                        } else {
                            // 停止正在下载的章节
                            activeQueue.remove(entry);

                            // This is the same 802 code the listener posts for a failed status,
                            // and the entry is not retried.
                            DataRepository.getInstance().postMessage(802, entry);
                        }

                    } else {
                        break;
                    }

                } catch (InterruptedException e) {
                    // An interrupt in take or put ends the worker; any other exception is ignored
                    // and the loop takes the next entry.
                    stopped = true;
                    Log.d("ChapterDownloadService", "DownloadService interrupted");
                    break;
                } catch (Exception e) {

                }
            }

            // Entries still queued are discarded without any message.
            if (activeQueue != null) {
                activeQueue.clear();
            }
            if (pendingQueue != null) {
                pendingQueue.clear();
            }
            Log.d("ChapterDownloadService", "DownloadService->thread finish");
        }
    }
}
