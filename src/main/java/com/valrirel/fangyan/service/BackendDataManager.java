/*
 * Keeps a disk-backed set of gift packages and one praise package in step with the server. refresh
 * reloads the saved gift list and then asks both APIs. requestListener either falls back to the
 * saved data or reconciles the server list, reusing gifts already on disk and queueing the rest.
 * processQueue, driven by handler messages, downloads one queued item at a time; each download
 * callback checks the MD5, unzips, saves JSON under the data folder and posts the next step.
 * Shared static collections are guarded by the giftsByOrder monitor, and processing tells
 * enqueuing code whether a chain is already running.
 */
package com.valrirel.fangyan.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.weldevel.base.utils.ZipUtil;
import com.weldevel.base.utils.http.DownloadListener;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.model.GiftDataInfoResult;
import com.valrirel.fangyan.act.model.PraiseDataInfoResult;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.http.GiftApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 获取礼物和点赞数据 
 */
public class BackendDataManager {
    private String TAG = BackendDataManager.class.getSimpleName();
    private Context context;
    /**
     * True while a download chain started by processQueue is running. Enqueuing code posts
     * MSG_PROCESS_QUEUE only while it is false; otherwise it relies on the running chain to reach
     * the new entry.
     */
    private static boolean processing = false;
    /**
     * Ready gifts keyed by gift_order. The comparator sorts keys in descending order, so iteration
     * and getUsableGifts yield higher orders first: keys 1, 3, 2 come out as 3, 2, 1. A second
     * gift with the same order replaces the first. Its monitor is the lock for the shared state in
     * this class.
     */
    private static TreeMap<Integer, GiftData> giftsByOrder = new TreeMap<>(new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return reverseCompare((Integer) o1, (Integer) o2);
        }

        public int reverseCompare(Integer i1, Integer i2) {
            // The sign of i2 - i1 is reduced to -1, 0 or 1. For i1 = 5 and i2 = 2 the result is
            // -3, which becomes -1, so 5 sorts before 2.
            int result = i2 - i1;
            return result == 0 ? 0 : (result < 0 ? -1 : 1);
        }
    });
    /**
     * Gifts restored by requestData from the saved JSON, keyed by gift_id. Each waits here until
     * the server list claims it (it moves to giftsByOrder) or leaves it out (its folder is
     * deleted), or until useCachedGifts takes them all.
     */
    private static HashMap<Integer, GiftData> cachedGifts = new HashMap<>();
    /**
     * Data files are named by the hashCode of these keys inside the data folder, e.g. getBaseDir()
     * + "/data/" + GIFT_FILE_KEY.hashCode().
     */
    private static final String GIFT_FILE_KEY = "giftInformation";
    private static final String PRAISE_FILE_KEY = "praiseInformation";
    private static final int MSG_PROCESS_QUEUE = 0x01;
    private static final int MSG_CLEAN_TEMP = 0x02;
    /**
     * Absolute paths of the loaded praise files. loadPraiseFiles appends to it and copies it into
     * currentPraise; clearPraise and refresh empty it.
     */
    private static List<String> praiseFiles = new ArrayList<String>();
    private static final int MSG_RESERVED = 0x02;
    /**
     * Gifts and praise packages waiting for download, in order. processQueue takes the first entry
     * whose state is false, and requeueData appends failed ones again.
     */
    private static List<BaseBackendData> pendingQueue = new ArrayList<BaseBackendData>();
    /**
     * Gift whose download is in flight. The download callbacks and reportGiftError work on this
     * field rather than on their arguments, so only one gift may be downloading at a time.
     */
    private GiftData currentGift;
    /**
     * Praise set served by getPraiseData; loadPraiseFiles sets it and refresh resets it.
     */
    private PraiseData currentPraise;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager, so
     * processQueue and the temp cleanup run there, one after the other.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROCESS_QUEUE:
                    processQueue();
                    break;
                case MSG_CLEAN_TEMP:
                    // Delayed cleanup that removes the downloaded archives once the queue has
                    // drained.
                    FileUtil.deleteFolder(resolveDataPath("/temp"));
            }
            super.handleMessage(msg);
        }
    };

    private long lastRefreshTime = 0;

    public BackendDataManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to an activity
        // that was passed in.
        this.context = context.getApplicationContext();
    }

    public void refresh() {
	    long currentTime = System.currentTimeMillis();
	    // Calls within two minutes (2 * 60 * 1000 = 120000 ms) of the last accepted call are
	    // ignored. A call 90 s after the previous one returns at once and leaves the caches alone.
	    if ((currentTime - lastRefreshTime) < 2 * 60 *  1000) {
	    	return;
	    }
	    lastRefreshTime = currentTime;
        /**
         * 清理缓存
         */
	    cachedGifts.clear();
	    pendingQueue.clear();
	    giftsByOrder.clear();
	    praiseFiles.clear();
	    // With currentPraise dropped, getPraiseData falls back to the saved praise file until a
	    // new praise set is loaded.
	    currentPraise = null;

        requestData();
    }

    /**
     * Rebuilds cachedGifts from the saved gift JSON before asking the server, so the response
     * handler can match server gifts by id against what is already on disk.
     */
    private void requestData() {
        String f = getBaseDir() + "/data/" + GIFT_FILE_KEY.hashCode();
        if (FileUtil.isFileExist(f)) {
        	String jsonResult = FileUtil.readFileAsString(new File(f));
            ArrayList<GiftData> gifts = JacksonUtils.getInstance().parseJson2List(jsonResult, GiftData.class);
            if (gifts != null && gifts.size() > 0) {
                for (GiftData g : gifts) {
                    // A saved gift whose image file is gone counts as broken: its whole folder is
                    // deleted and it is not cached, so the server list will queue it for download
                    // again.
                    if (!new File(g.imgPath).isFile()) {
                        FileUtil.deleteFolder(new File(g.path));
                    } else {
                        cachedGifts.put(g.gift_id,g);
                    }
                }
            }
        }
        
        // Both requests report to requestListener; after that the gift and praise flows go on
        // separately.
        GiftApi.getGiftData(requestListener, context);
        VideoApi.getPraiseDataInfo(requestListener, context);
    }

    /**
     * Fallback for an unusable server list. Every restored gift becomes ready under its saved
     * gift_order, which empties cachedGifts, and the list file is rewritten from the result.
     */
    private void useCachedGifts() {
        Iterator<Map.Entry<Integer, GiftData>> it = cachedGifts.entrySet().iterator();
        while (it.hasNext()) {
            GiftData data = it.next().getValue();
            giftsByOrder.put(data.gift_order, data);
            it.remove();
        }
        saveGifts();
    }

    /**
     * Reconciles the server list with the restored gifts on a pool thread under the shared lock,
     * then starts the download chain if none is running.
     */
    private void processGiftList(final List<GiftData> gifts) {
        ThreadPoolProxy.getInstance().submit(new Runnable() {
            @Override
            public void run() {
              synchronized (giftsByOrder) {
                for (GiftData data : gifts) {

                    // Entries with no URL, a type other than 1, 2 or 3, or id 1000 or 1002 are
                    // ignored entirely. A type 4 gift, for example, is neither queued nor kept,
                    // and if it was restored its folder is deleted below.
                    if (TextUtils.isEmpty(data.gift_url) || !(data.gift_type == 1 ||data.gift_type == 2 || data.gift_type == 3)|| data.gift_id == 1000 || data.gift_id == 1002) {
                        continue;
                    }
                    // A gift already on disk is reused and only its order is taken from the
                    // server, so a reordered gift gets its new key without a new download.
                    if (cachedGifts.containsKey(data.gift_id)) {
                        GiftData gift = cachedGifts.get(data.gift_id);
                        gift.gift_order = data.gift_order;
                        giftsByOrder.put(gift.gift_order, gift);
                        cachedGifts.remove(data.gift_id);
                    } else {
                        pendingQueue.add(data);
                    }
                }
                // Whatever is still in cachedGifts was not in the accepted server list, so its
                // files are deleted.
                Iterator<Map.Entry<Integer, GiftData>> it = cachedGifts.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, GiftData> e = it.next();
                    GiftData d = e.getValue();
                    FileUtil.deleteFolder(new File(d.path));
                    it.remove();
                }
                saveGifts();
                if (!processing) {
                    handler.sendEmptyMessage(MSG_PROCESS_QUEUE);
                }
              }
            }
        });
    }

    /**
     * Runs on the handler thread. It finds the first entry not yet done, removes it and starts its
     * download, then returns with processing still true; the download callback posts
     * MSG_PROCESS_QUEUE again to continue. Entries of other types are only marked done.
     */
    private void processQueue() {
        synchronized (giftsByOrder) {
            processing = true;
            int len = pendingQueue.size();
            for (int i = 0; i < len; i++) {
                BaseBackendData obj = pendingQueue.get(i);
                if (!obj.state) {
                    if (obj instanceof GiftData) {
                        currentGift = (GiftData) obj;
                        pendingQueue.remove(i);
                        downloadGift(currentGift);
                        return;
                    }
                    if (obj instanceof PraiseData) {
                        pendingQueue.remove(i);
                        downloadPraise((PraiseData) obj);
                        return;
                    }
                    obj.state = true;
                }
            }
            // Reached when no unfinished gift or praise entry remains. The chain ends, the queue
            // is emptied and one temp cleanup is scheduled 10 s later, replacing any that is
            // pending.
            processing = false;
            pendingQueue.clear();
            handler.removeMessages(MSG_CLEAN_TEMP);
            handler.sendEmptyMessageDelayed(MSG_CLEAN_TEMP, 10000);
        }
    }

    private void downloadGift(GiftData data) {
        // The archive goes to temp/<url hash> and the unpacked files go to img/<url hash>/; see
        // buildCachePath.
        currentGift.zipPath = buildCachePath(data.gift_url.hashCode() + "", true);
        currentGift.path = buildCachePath(data.gift_url.hashCode() + "", false);
        GiftApi.downloadFile(new DownloadListener() {

                                 @Override
                                 public void onError(Exception e, String url) {
                                     // Download failures go through requeueData, which allows one
                                     // retry and keeps the chain moving.
                                     requeueData(currentGift);
                                 }

                                 @Override
                                 public void onSuccess(String url, String path) {
                                     onGiftDownloaded();
                                 }
                             }, context,
                currentGift.zipPath, data.gift_url);
    }

    private void onGiftDownloaded() {
        synchronized (giftsByOrder) {
            // The MD5 is checked before unzipping. On a mismatch the archive is deleted and the
            // gift is requeued.
            if (FileUtil.checkMD5(currentGift.md5sum, currentGift.zipPath)) {
                try {
                    ZipUtil.unZipFiles(currentGift.zipPath, currentGift.path);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileUtil.deleteFolder(new File(currentGift.path));
                    requeueData(currentGift);
                    return;
                }
                // Marks the gift ready, so getUsableGifts lists it once it is in giftsByOrder.
                currentGift.state = true;

                // Type 3 archives hold a gifts folder with a .png icon and a folder whose name
                // ends in sequence. A null listing means that folder is missing, and the gift is
                // dropped.
                if (currentGift.gift_type == 3) {
                    File[] files = new File(currentGift.path + "/gifts").listFiles();
                    if (files == null) {
                        reportGiftError(currentGift, "解压出来的文件夹有问题:  ");
                        return;
                    }
                    for (File file : files) {
                        String absolutePath = file.getAbsolutePath();
                        if (absolutePath.endsWith(".png")) {
                            currentGift.imgPath = absolutePath;
                        } else if (absolutePath.endsWith("sequence")) {
                            currentGift.quenceFolder = absolutePath;
                        }
                    }

                } else {
                    // For other types, the first unpacked file is renamed to the unpack folder
                    // path plus the URL hash and used as the icon. The URL is still needed here,
                    // so it is cleared only afterwards.
                    File[] files = new File(currentGift.path).listFiles();
                    String image = files[0].getAbsolutePath();
                    String newImagePath = currentGift.path + currentGift.gift_url.hashCode();
                    FileUtil.renameFile(image, newImagePath);
                    currentGift.imgPath = newImagePath;
                }

                // Download-only fields are blanked before the gift is saved, so the stored JSON
                // keeps only what is needed to show the gift.
                currentGift.zipPath = "";
                currentGift.md5sum = "";
                currentGift.gift_url = "";
                if (TextUtils.isEmpty(currentGift.imgPath)) {
                    reportGiftError(currentGift, "图标位置出现错误:  ");
                } else {
                    giftsByOrder.put(currentGift.gift_order, currentGift);
                    saveGifts();
                    // Posting after 100 ms lets the chain go on to the next queued entry.
                    handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
                }
            } else {
                Log.i(TAG, "礼物MD5不匹配--MD5:" + currentGift.md5sum + " ID:" +
                        currentGift.gift_id);
                FileUtil.deleteFile(currentGift.zipPath);
                requeueData(currentGift);
            }
        }
    }

    /**
     * Logs the error, deletes the unpacked folder of currentGift and moves the chain on without a
     * retry.
     */
    private void reportGiftError(GiftData data, String error) {
        Log.e(TAG, "~~~~~~~~~~~~~~~~~~" + error + data.gift_name);
        FileUtil.deleteFolder(new File(currentGift.path));
        handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
    }

    /**
     * Decides whether a server praise package must be downloaded. If the saved package has the
     * same URL (case ignored) and its files still load, it is reused and nothing is queued.
     * Otherwise the saved package is cleared and the new one is queued.
     */
    private void handlePraise(PraiseData praise) {
        PraiseData old = null;
        String f = getBaseDir() + "/data/" + PRAISE_FILE_KEY.hashCode();
        if (FileUtil.isFileExist(f)) {
        	String jsonResult = FileUtil.readFileAsString(new File(f));
            old = JacksonUtils.getInstance().parseJson2Obj(jsonResult, PraiseData.class);
        }
        if (old != null) {
            if (praise.prasie_url.equalsIgnoreCase(old.prasie_url)) {
                if (!loadPraiseFiles(old.prasie_url, old.path)) {
                    clearPraise();
                }else{
                	return;
                }
            } else {
                clearPraise();
            }
        }
        pendingQueue.add(praise);
        if (!processing) {
            handler.sendEmptyMessage(MSG_PROCESS_QUEUE);
        }
    }

    private void downloadPraise(final PraiseData praise) {
        praise.zipPath = buildCachePath(praise.prasie_url.hashCode() + "", true);
        // The archive name depends on the URL, but the unpack folder is always img/<hash of
        // PRAISE_FILE_KEY>/, so only one praise set lives on disk.
        praise.path = buildCachePath(PRAISE_FILE_KEY.hashCode() + "", false);
        GiftApi.downloadFile(new DownloadListener() {

                                 @Override
                                 public void onError(Exception e, String url) {
                                     requeueData(praise);
                                 }

                                 @Override
                                 public void onSuccess(String url, String path) {
                                     onPraiseDownloaded(praise);
                                 }
                             }, context,
                praise.zipPath, praise.prasie_url);
    }

    private void onPraiseDownloaded(PraiseData data) {
        synchronized (giftsByOrder) {
            // clearPraise runs only after the MD5 matches, so a bad download leaves the previous
            // set in place. Once it runs, the old folder and saved record are gone before the new
            // files are unpacked.
            if (FileUtil.checkMD5(data.md5sum, data.zipPath)) {
                try {
                    clearPraise();
                    ZipUtil.unZipFiles(data.zipPath, data.path);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileUtil.deleteFolder(new File(data.path));
                    requeueData(data);
                    return;
                }
                // An archive that unpacks to no files counts as a failure and is retried through
                // requeueData.
                if (!loadPraiseFiles(data.prasie_url, data.path)) {
                    Log.i(TAG, "点赞数据为空,重新操作--MD5:" + data.md5sum);
                    requeueData(data);
                } else {
                    data.md5sum = "";
                    data.zipPath = "";
                    // With md5sum and zipPath blanked, the saved JSON carries the URL and unpack
                    // path that handlePraise and restorePraiseCache read back.
                    savePraise(data);
                    handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
                }
            } else {
                Log.i(TAG, "点赞MD5不匹配--MD5:" + data.md5sum);
                FileUtil.deleteFile(data.zipPath);
                requeueData(data);
            }
        }
    }

    /**
     * One callback serves both API requests, and the type of the result decides which flow handles
     * it.
     */
    OnRequestListener requestListener = new OnRequestListener() {
        @Override
        public void onResponse(String requestName, int respcode, Object data, int arg, RequestParams params,
                               Map<String, String> resultHeaders) {
            if (data instanceof PraiseDataInfoResult) {
                PraiseDataInfoResult result = (PraiseDataInfoResult) data;
                // A nonzero code or ok false counts as failure. Code 2008 deletes the saved praise
                // set; any other failure reloads the saved set so it can still be shown.
                if (result == null || result.code != 0 || !result.ok) {
                    //点赞 错误重连机制：该接口报错，onFailure接口报错，如果有历史点赞数据,继续展示历史点赞数据
                    if (result != null
							&& result.code == 2008) {
						clearPraise();
					} else {
						restorePraiseCache();
					}
                } else {
                    // A successful reply with an empty praise URL changes nothing.
                    if (!TextUtils.isEmpty(result.data.prasie_url)) {
                        handlePraise(result.data);
                    }
                }
            }

            if (data instanceof GiftDataInfoResult) {
                GiftDataInfoResult result = (GiftDataInfoResult) data;
                // A failed or empty gift reply falls back to the restored gifts instead of
                // deleting them.
                if (result == null || result.code != 0 || !result.ok) {
                	if (result != null) {
                		  Log.i(TAG, result.err.msg);
                	}else{
                		Log.i(TAG, "data null !");
                	}
                  
                    useCachedGifts();
                } else if (result.data != null && result.data.size() > 0) {
                    processGiftList(result.data);
                } else {
                    useCachedGifts();
                    Log.i(TAG, "data null !");
                }
            }
            // no result object: fall back to the locally cached data
            if (!TextUtils.isEmpty(requestName) && data == null) {
				// No result object arrived to check by type, so the request name tells which flow
				// failed.
				if (requestName.equalsIgnoreCase(AppNetConfig.GIFT_DATA_API)) {
					useCachedGifts();
				}
				if (requestName.equalsIgnoreCase(AppNetConfig.PRAISE_DATA_API)) {
					restorePraiseCache();
				}
			}
        }
    };

    /**
     * Loads the saved praise record and, if its folder still has files, makes it currentPraise.
     * Nothing is cleared when loading fails.
     */
    private void restorePraiseCache() {
        PraiseData old = null;
        String f = getBaseDir() + "/data/" + PRAISE_FILE_KEY.hashCode();
        if (FileUtil.isFileExist(f)) {
        	String jsonResult = FileUtil.readFileAsString(new File(f));
            old = JacksonUtils.getInstance().parseJson2Obj(jsonResult, PraiseData.class);
        }
        if (old != null) {
           loadPraiseFiles(old.prasie_url, old.path);
        }
        
    }

    /**
     * Renames each file in cachePath to cachePath plus the hashCode of its absolute path, collects
     * the new paths and builds currentPraise from all of praiseFiles. cachePath ends in a slash
     * when it comes from buildCachePath, so the renamed files stay in the same folder. Returns
     * false when the folder is missing or empty, leaving currentPraise unchanged.
     */
    private boolean loadPraiseFiles(String praiseId, String cachePath) {
        File[] files = new File(cachePath).listFiles();
        if (files != null) {
            for (File file : files) {
                String path = file.getAbsolutePath();
                String newPath = cachePath + path.hashCode();
                FileUtil.renameFile(path, newPath);
                praiseFiles.add(newPath);
            }
            if (praiseFiles.size() != 0) {
                currentPraise = new PraiseData();
                currentPraise.prasie_url = praiseId;
                currentPraise.praises.addAll(praiseFiles);
                return true;
            }
        }
        return false;
    }

    /**
     * retry goes from 0 to 1 on the first failure and the item is added again. On the second
     * failure it reaches 2 and the item is dropped with a log line. MSG_PROCESS_QUEUE is posted in
     * both cases, so the chain goes on whether or not the item is kept.
     */
    private void requeueData(BaseBackendData data) {
        if (data != null) {
            data.retry++;
            if (data.retry < 2) { //最多只重试一次
                pendingQueue.add(data);
            } else {
                Log.i(TAG, "数据无法下载--MD5:" + data.md5sum);
            }
        }
        handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
    }

    /**
     * Builds storage paths under getBaseDir(). With temp true the result is the file temp/<id> in
     * the shared temp folder; with temp false it is the folder img/<id>/ with a trailing slash.
     * For id "42" that gives .../fangyan/temp/42 or .../fangyan/img/42/. If the folder cannot be
     * created, base + "/" + id is returned instead.
     */
    private String buildCachePath(String id, boolean temp) {
        String sub = temp ? "/temp" : ("/img/" + id);
        File outFile = new File(resolveDataPath(sub));
        if (!outFile.exists()) {
            if (!outFile.mkdirs()) {
                return resolveDataPath("/") + id;
            }
        }
        return outFile.getAbsolutePath() + "/" + (temp ? id : "");
    }

    private String resolveDataPath(String p) {
        return getBaseDir() + p;
    }

    private String getBaseDir() {
        // All data lives in a fangyan folder inside the app-specific external files directory.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/fangyan";
    }

    /**
     * Rewrites the gift list file from getUsableGifts, replacing any earlier content. Nothing is
     * written when serialisation yields an empty string.
     */
    private void saveGifts() {
        synchronized (giftsByOrder) {
        	ArrayList<GiftData> gifts = getUsableGifts();
            String value = JacksonUtils.getInstance().parseObj2Json(gifts);
            if (!TextUtils.isEmpty(value)) {
                String dir = getBaseDir() + "/data/";
                FileOutputStream fos = null;
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = dir + GIFT_FILE_KEY.hashCode();
                try {
                    fos = new FileOutputStream(path, false);
                    fos.write(value.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Queues the gift and posts MSG_PROCESS_QUEUE only when no chain is already running.
     */
    public boolean addGift(GiftData data) {
        if (data == null) {
            return false;
        } else {
            // The lock ties the queue append and the processing check to the reconciling and
            // download steps.
            synchronized (giftsByOrder) {
                pendingQueue.add(data);
                if (!processing) {
                    handler.sendEmptyMessage(MSG_PROCESS_QUEUE);
                }
            }
            return true;
        }
    }

    public boolean removeGift(GiftData data) {
        if (data == null) {
            return false;
        } else {
            synchronized (giftsByOrder) {
                // The gift is removed by its gift_order key, so whichever gift holds that order is
                // dropped. Its folder is then deleted and the list file rewritten.
                giftsByOrder.remove(data.gift_order);
                FileUtil.deleteFolder(new File(data.path));
                saveGifts();
            }
            return true;
        }
    }

    /**
     * Returns the ready gifts (state true) in descending gift_order. If none are ready in memory,
     * the saved list file is returned as it stands. If that file is missing or empty, the result
     * is null, not an empty list.
     */
    public ArrayList<GiftData> getUsableGifts() {
    	ArrayList<GiftData> data = null;
        synchronized (giftsByOrder) {
        	data = new ArrayList<>();
            for (Map.Entry<Integer, GiftData> entry: giftsByOrder.entrySet()) {
                GiftData gift = entry.getValue();
                if (gift.state) {
                    data.add(gift);
                }
            }
            if (data.size() == 0) {
            	String f = getBaseDir() + "/data/" + GIFT_FILE_KEY.hashCode();
                if (FileUtil.isFileExist(f)) {
                	String jsonResult = FileUtil.readFileAsString(new File(f));
                    ArrayList<GiftData> gifts = JacksonUtils.getInstance().parseJson2List(jsonResult, GiftData.class);
                    if (gifts != null && gifts.size() > 0) {
                    	Log.e(TAG, "usable gift data :" + gifts.toString());
                        return gifts;
                    }
                }
            	Log.e(TAG, "usable gift data null");
                data = null;
            }else{
            	Log.e(TAG, "usable gift data :" + data.toString());
            }
            return data;
        }
    }

    /**
     * Overwrites the saved praise record with the given package, under the same lock as the gift
     * list.
     */
    private void savePraise(PraiseData praise) {
        synchronized (giftsByOrder) {
            String value = JacksonUtils.getInstance().parseObj2Json(praise);
            if (!TextUtils.isEmpty(value)) {
                String dir = getBaseDir() + "/data/";
                FileOutputStream fos = null;
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = dir + PRAISE_FILE_KEY.hashCode();
                try {
                    fos = new FileOutputStream(path, false);
                    fos.write(value.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Prefers the set in memory. Otherwise it rebuilds one from the saved record by renaming and
     * collecting the files in its folder, as loadPraiseFiles does, but without setting
     * currentPraise or praiseFiles. Returns null when there is no saved record.
     */
    public PraiseData getPraiseData() {
        if (currentPraise != null) {
            return currentPraise;
        } else {
            PraiseData praise = null;
            String f = getBaseDir() + "/data/" + PRAISE_FILE_KEY.hashCode();
            if (FileUtil.isFileExist(f)) {
            	String jsonResult = FileUtil.readFileAsString(new File(f));
                praise = JacksonUtils.getInstance().parseJson2Obj(jsonResult, PraiseData.class);
            }
            if (praise != null) {
                File[] files = new File(praise.path).listFiles();
                if (files != null) {
                    for (File file : files) {
                        String path = file.getAbsolutePath();
                        String newPath = praise.path + path.hashCode();
                        FileUtil.renameFile(path, newPath);
                        praise.praises.add(newPath);
                    }
                }
            }
            return praise;
        }
    }
    
    /**
     * Forgets the loaded file paths, then deletes the praise folder and the saved record. The
     * result only tells whether the record file was deleted.
     */
    public boolean clearPraise() {
    	praiseFiles.clear();
        FileUtil.deleteFolder(buildCachePath(PRAISE_FILE_KEY.hashCode() + "", false));
        return FileUtil.deleteFile(getBaseDir() + "/data/" + PRAISE_FILE_KEY.hashCode());
    }
}
