/*
 * Runs an Android background service that downloads comic cover and page images to local storage,
 * one comic at a time, and reports progress through notifications and a shared event stream.
 * Callers send start, pause or delete intents built by the static factories, and onStartCommand
 * turns each one into status changes saved through CacheManager. A single CacheWorker thread then
 * walks the recent comic list, fetches missing page lists from the API and downloads each page
 * with Glide. The service and its worker share the worker field, the static stop flag and the
 * worker's volatile request flags. Each saved chapter record is pushed to cacheSubject.
 */
package com.solmetec.mkzhd.business.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.CacheListFragment;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ChapterCachePage;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 后台缓存服务
 */
public class CacheService extends Service{
    /**
     * An intent with no action makes onStartCommand start the worker if none is running, without
     * changing any stored status.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, CacheService.class);
    }

    /**
     * With no chapter extra, startCache queues every chapter of the comic that does not have
     * status 50.
     */
    public static Intent createStartIntent(Context context, String comicId){
        Intent intent = new Intent(context, CacheService.class);
        intent.putExtra("comic", comicId);
        intent.setAction("com.solmetec.mkz.cache.ACTION_START");
        return intent;
    }

    public static Intent createStartChapterIntent(Context context, String comicId, String chapterId){
        Intent intent = new Intent(context, CacheService.class);
        intent.putExtra("comic", comicId);
        intent.putExtra("chapter", chapterId);
        intent.setAction("com.solmetec.mkz.cache.ACTION_START");
        return intent;
    }

    /**
     * The chapter extra may be left null; pauseCache then pauses every chapter of the comic that
     * does not have status 50.
     */
    public static Intent createPauseIntent(Context context, String comicId, String chapterId){
        Intent intent = new Intent(context, CacheService.class);
        intent.putExtra("comic", comicId);
        intent.putExtra("chapter", chapterId);
        intent.setAction("com.solmetec.mkz.cache.ACTION_PAUSE");
        return intent;
    }

    /**
     * The delete only takes effect if a worker is running and is caching this comic at that
     * moment; otherwise onStartCommand ignores it.
     */
    public static Intent createDeleteIntent(Context context, String comicId){
        Intent intent = new Intent(context, CacheService.class);
        intent.putExtra("comic", comicId);
        intent.setAction("com.solmetec.mkz.cache.ACTION_DELETE");
        return intent;
    }

    /**
     * Static flag read by the worker loop and by cacheChapter and cachePage; once true, the worker
     * returns from its current page, cancels all notifications and stops the service.
     */
    public static void setStopRequested(boolean stopRequested) {
        CacheService.stopRequested = stopRequested;
    }

    /**
     * Receives every chapter record that updateChapter saves, on the worker thread; as a
     * PublishSubject it only delivers events emitted after a subscriber joins.
     */
    private static final PublishSubject<ChapterCacheInfo> cacheSubject = PublishSubject.create();
    private static boolean stopRequested = false;


    private NotificationManager notificationManager;
    private CacheWorker worker;

    /**
     * asObservable hides the subject, so subscribers can listen but cannot push their own events.
     */
    public static Observable<ChapterCacheInfo> getCacheSubject(){
        return cacheSubject.asObservable();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * A null intent yields a null action and takes the same path as an empty action, which starts
     * the worker. START_STICKY lets the system restart the service with such an intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if(TextUtils.isEmpty(action)){
            // 开启工作线程
            if(worker == null || !worker.isRunning()){
                worker = new CacheWorker();
                worker.start();
            }
        }else if(TextUtils.equals(action, "com.solmetec.mkz.cache.ACTION_START")){
            // 开始缓存
            final String comicId = intent.getStringExtra("comic");
            final String chapterId = intent.getStringExtra("chapter");
            // Start and pause do storage reads and writes, so each request runs on its own new
            // thread; the empty error callback means any exception from startCache is dropped
            // silently.
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    startCache(comicId, chapterId);
                    return null;
                }
            }).subscribeOn(Schedulers.newThread()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void value) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                }
            });
        }else if(TextUtils.equals(action, "com.solmetec.mkz.cache.ACTION_PAUSE")){
            // 暂停缓存
            final String comicId = intent.getStringExtra("comic");
            final String chapterId = intent.getStringExtra("chapter");
            // Same pattern as start: pauseCache runs off the main thread and its errors are
            // ignored.
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    pauseCache(comicId, chapterId);
                    return null;
                }
            }).subscribeOn(Schedulers.newThread()).subscribe(new Action1<Void>() {
                @Override
                public void call(Void value) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                }
            });
        }else if(TextUtils.equals(action, "com.solmetec.mkz.cache.ACTION_DELETE")) {
            // 删除漫画
            String comicId = intent.getStringExtra("comic");
            // Runs on the calling thread because it only sets a flag on the worker.
            if(worker != null && worker.isRunning()){
                worker.requestDelete(comicId);
            }
        }


        return Service.START_STICKY;
    }

    /**
     * 开始后台缓存漫画或章节。
     *
     * 如果工作线程还在执行，只是重新添加要缓存的漫画。
     * 如果工作线程不在执行，则开启一个工作线程来执行。
     *
     * @param comicId 漫画的ID
     * @param chapterId 章节的ID。为空表示缓存全部章节
     */
    private void startCache(String comicId, String chapterId){
        // Without a comic id or a stored comic record, nothing changes and no worker is started.
        if(TextUtils.isEmpty(comicId)){
            return;
        }
        ComicCacheBean comicCache = CacheManager.getComicCache(comicId);
        if(comicCache == null){
            return;
        }
        if(TextUtils.isEmpty(chapterId)){
            List<ChapterCacheInfo> chapters = CacheManager.loadChapterCaches(comicCache);

            // Chapters already at status 50 keep their status; every other chapter is set to 10
            // and saved, so the worker's first pass in cacheComicChapters picks it up.
            for(ChapterCacheInfo chapterCache : chapters){
                if(chapterCache.getStatus() == 50){
                   continue;
                }
                chapterCache.setStatus(10);
                CacheManager.saveChapterCache(chapterCache);
            }
            // A comic at status 10 is being processed by the worker right now, so its status and
            // time stay untouched; any other comic is reset to 0 with a fresh cache time.
            if(comicCache.getCacheStatus() != 10) {
                comicCache.setCacheTime(System.currentTimeMillis());
                comicCache.setCacheStatus(0);
                CacheManager.saveComicCache(comicCache);
            }
            // 启动后台线程
            if(worker != null && worker.isRunning()){
                worker.requestRefresh(comicCache);
            }else {
                worker = new CacheWorker();
                worker.start();
            }
        }else{
            ChapterCacheInfo chapterCache = CacheManager.getChapterCache(comicCache, chapterId);
            if(chapterCache == null){
                return;
            }
            // A chapter already at status 50 is not requeued, but the worker is still notified or
            // started below.
            if(chapterCache.getStatus() != 50){
                chapterCache.setStatus(10);
                CacheManager.saveChapterCache(chapterCache);
                if(comicCache.getCacheStatus() != 10) {
                    comicCache.setCacheTime(System.currentTimeMillis());
                    comicCache.setCacheStatus(0);
                    CacheManager.saveComicCache(comicCache);
                }
            }

            // 启动后台线程
            if(worker != null && worker.isRunning()){
                worker.requestRefresh(comicCache);
            }else {
                worker = new CacheWorker();
                worker.start();
            }
        }
    }

    /**
     * 暂停漫画或章节
     */
    private void pauseCache(String comicId, String chapterId){
        // An empty comic id or an unknown comic makes the pause a no-op.
        if(TextUtils.isEmpty(comicId)){
            return;
        }
        ComicCacheBean comicCache = CacheManager.getComicCache(comicId);
        if(comicCache == null){
            return;
        }
        if(TextUtils.isEmpty(chapterId)){
            // 停止后台线程下载此漫画
            if(worker != null && worker.isRunning()){
                worker.pauseComic(comicCache);
            }
            List<ChapterCacheInfo> chapters = CacheManager.loadChapterCaches(comicCache);
            for(ChapterCacheInfo chapterCache : chapters){
                if(chapterCache.getStatus() == 50){
                    continue;
                }
                chapterCache.setStatus(30);
                CacheManager.saveChapterCache(chapterCache);
            }
        }else {
            ChapterCacheInfo chapterCache = CacheManager.getChapterCache(comicCache, chapterId);
            if (chapterCache == null) {
                return;
            }
            if (chapterCache.getStatus() == 50) {
                return;
            }
            // The stored record is updated before the worker's in-memory copy, so even a chapter
            // the worker has not reached yet is skipped later because its stored status is 30.
            chapterCache.setStatus(30);
            CacheManager.saveChapterCache(chapterCache);

            // 停止后台线程下载此章节
            if (worker != null && worker.isRunning()) {
                worker.pauseChapter(chapterCache);
            }
        }
    }

    /**
     * 更新和显示通知
     * @param id 通知ID
     * @param comicCache 漫画
     * @param message 显示的信息
     * @param chapterCache 章节信息。如果不为空并且显示进度时，进度按照这里的进度更新。
     */
    private void showNotification(int id, ComicCacheBean comicCache, String message,
                                  ChapterCacheInfo chapterCache){
        final Context ctx = getApplicationContext();
        Intent intent = CacheDetailActivity.newIntent(ctx, comicCache);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivities(ctx, id,
                new Intent[]{intent},
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title;
        boolean showProgress;
        if(comicCache.getCacheStatus() == 10){
            title = getString(R.string.mkz_caching_comic, comicCache.getComicName());
            showProgress = true;
        }else if(comicCache.getCacheStatus() == 20){
            title = comicCache.getComicName();
            showProgress = false;
        }else if(comicCache.getCacheStatus() == 30){
            title = comicCache.getComicName();
            showProgress = false;
        } else {
            title = comicCache.getComicName();
            showProgress = false;
        }
        // The channel id is passed as null.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), null)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.mkz_ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // With a chapter the bar shows pages done out of the page count, for example 12 of 30;
        // without one the bar is indeterminate and the 10, 10 values are ignored.
        if(showProgress){
            if(chapterCache != null) {
                builder.setProgress(chapterCache.getPageSize(), chapterCache.getCachedPage(), false);
            }else{
                builder.setProgress(10, 10, true);
            }
        }

        Notification notification = builder.build();
        notificationManager.notify(id, notification);
    }

    private void cancelNotification(int id){
        notificationManager.cancel(id);
    }

    private void cancelAllNotifications(){
        notificationManager.cancelAll();
    }

    /**
     * Background thread that caches one comic per loop pass until no unfinished comic remains or a
     * stop is requested. The volatile flags are written from other threads through the request
     * methods and read between chapters and pages. finishedComicIds holds the comics done in this
     * worker's run, so downloadNext does not pick them again. notificationId starts at 80 and goes
     * up by one per comic, and progressed records whether any page download was tried for the
     * current comic.
     */
    private class CacheWorker extends Thread{
        private volatile boolean running;
        private volatile boolean refreshRequested;
        private volatile boolean deleteRequested;
        private final Set<String> finishedComicIds;
        private ComicCacheBean currentComic;
        private ChapterCacheInfo currentChapter;
        private List<ChapterCacheInfo> chapters;
        private int notificationId;
        private boolean progressed;

        /**
         * A daemon thread does not keep the process alive on its own; the synchronized set allows
         * requestRefresh to remove ids from another thread.
         */
        public CacheWorker(){
            super("cache");
            setPriority(Thread.MAX_PRIORITY);
            setDaemon(true);
            finishedComicIds = Collections.synchronizedSet(new HashSet<String>());
        }


        /**
         * Matches by equals against the worker's loaded chapter list and sets status 30 there;
         * cacheChapter checks that status before each page and stops the chapter.
         */
        public void pauseChapter(ChapterCacheInfo chapterCache) {
            if(chapterCache == null || chapters == null){
                return;
            }
            for(ChapterCacheInfo chapter : chapters){
                if (chapterCache.equals(chapter)){
                    chapter.setStatus(30);
                    break;
                }
            }
        }

        /**
         * Only affects the comic currently being cached. Marking its chapters 30 makes the first
         * pass in cacheComicChapters skip the chapters it has not reached, because its switch only
         * handles 10, 20 and 40.
         */
        public void pauseComic(ComicCacheBean comicCache) {
            if(comicCache == null || currentComic == null){
                return;
            }
            if(comicCache.equals(currentComic)){
                if(chapters != null) {
                    for (ChapterCacheInfo chapter : chapters){
                        if(chapter.getStatus() != 50) {
                            chapter.setStatus(30);
                        }
                    }
                }
            }
        }

        /**
         * For the current comic the flag makes cacheComicChapters reload the chapter list once
         * after the first pass. For any other comic, removing its id lets downloadNext pick it
         * again. comicCache must not be null.
         */
        public void requestRefresh(ComicCacheBean comicCache) {
            if(comicCache.equals(currentComic)){
                refreshRequested = true;
            }else{
                finishedComicIds.remove(comicCache.getComicId());
            }
        }

        /**
         * Only the comic being cached can be deleted this way; for any other id nothing is
         * flagged.
         */
        public void requestDelete(String comicId) {
            if(TextUtils.isEmpty(comicId) || currentComic == null){
                return;
            }

            if(TextUtils.equals(currentComic.getComicId(), comicId)){
                deleteRequested = true;
            }
        }

        public boolean isRunning(){
            return running;
        }

        /**
         * running is set before the thread starts so that the first check in run already sees
         * true; cancelAll clears notifications left from an earlier worker.
         */
        @Override
        public synchronized void start() {
            running = true;
            super.start();
            notificationId = 80;
            cancelAllNotifications();
        }

        /**
         * After the loop ends, the worker field is cleared so the next start request creates a new
         * worker, and the service stops itself.
         */
        @Override
        public void run() {
            while(running && !stopRequested){
                downloadNext();
            }
            if(stopRequested){
                notificationManager.cancelAll();
            }
            worker = null;
            stopForeground(true);
            stopSelf();
        }

        /**
         * Only one comic is cached per call, so the recent list is queried again on each pass and
         * picks up comics added while the worker runs. If the comic made no download attempt, its
         * status-10 "begin" notification is removed. notificationId is increased so the next comic
         * gets its own notification. An empty list, or one where every comic is finished, sets
         * running to false and ends the loop.
         */
        private void downloadNext(){
            UserManager.getInstance().getUid();
            // 查询本地下载列表
            List<ComicCacheBean> comicCaches = CacheManager.getRecentComicCaches();
            if(!comicCaches.isEmpty()){
                boolean cached = false;
                Iterator<ComicCacheBean> it = comicCaches.iterator();
                while(it.hasNext()){
                    ComicCacheBean comicCache = it.next();
                    if(finishedComicIds.contains(comicCache.getComicId())){
                        continue;
                    }
                    cacheComic(comicCache);
                    if(!progressed){
                        cancelNotification(notificationId);
                    }
                    notificationId++;
                    cached = true;
                    break;
                }
                if(!cached){
                    running = false;
                }
            }else{
                running = false;
            }
        }

        /**
         * Marks the comic 10, saves it and shows the "begin" notification, then clears the
         * per-comic flags before caching. The final status follows from the result. If every
         * chapter succeeded and the cached count equals the total (for example 10 of 10), it
         * becomes 40; with 8 of 10 it becomes 30. Any failure gives 20. The comic id is then added
         * to the finished set.
         */
        private void cacheComic(ComicCacheBean comicCache){
            currentComic = comicCache;
            currentComic.setCacheStatus(10);
            updateComicNotification(currentComic);
            refreshRequested = false;
            deleteRequested = false;
            progressed = false;

            boolean chaptersCached = cacheComicChapters(currentComic);
            // On a delete the comic is queried again: if its record is gone, notification 80 is
            // cancelled; if it still exists, it is cached again from the start by a recursive call
            // that reuses the same notification id.
            if(deleteRequested) {
                currentComic.getUid();
                ComicCacheBean comic = CacheManager.queryComicCache(currentComic.getComicId());
                if (comic == null) {
                    notificationManager.cancel(80);
                } else {
                    cacheComic(comic);
                }
                return;
            }
            if(chaptersCached){
                if(currentComic.getCachedChapter() == currentComic.getTotalChapter()) {
                    currentComic.setCacheStatus(40);
                }else {
                    currentComic.setCacheStatus(30);
                }
            }else{
                currentComic.setCacheStatus(20);
            }
            updateComicNotification(currentComic);
            finishedComicIds.add(currentComic.getComicId());
            currentComic = null;
            currentChapter = null;
            chapters = null;
        }

        /**
         * 缓存漫画所有章节
         */
        private boolean cacheComicChapters(ComicCacheBean comicCache){
            if(!prefetchCover(comicCache)){
                return false;
            }
            chapters = CacheManager.loadChapterCaches(comicCache);

            boolean result = true;
            for(ChapterCacheInfo chapter: chapters){
                if(deleteRequested){
                    break;
                }
                switch (chapter.getStatus()){
                    case 10:
                    case 20:
                    case 40:
                        // cacheChapter is called before the result is combined, so one failed
                        // chapter does not stop later chapters from being tried.
                        boolean r = cacheChapter(chapter);
                        result = result && r;
                        break;
                }
            }
            if(deleteRequested){
                return false;
            }
            if(!refreshRequested){
                return result;
            }
            // The second pass only takes chapters at 10 or 40, the statuses that startCache and
            // failed downloads leave behind.
            chapters = CacheManager.loadChapterCaches(comicCache);
            for(ChapterCacheInfo chapterCache: chapters){
                if(deleteRequested){
                    return false;
                }
                if(chapterCache.getStatus() == 10
                        || chapterCache.getStatus() == 40){
                    boolean r = cacheChapter(chapterCache);
                    result = result && r;
                }
            }
            return result;
        }

        /**
         * target.get() blocks this worker thread until Glide finishes; an interrupt or failed
         * download leaves file null, so the method returns false.
         */
        private boolean prefetchCover(ComicCacheBean comicCache){
            String url = PageImageLoader.buildUrl(comicCache.getCover(), "!cover-200-x", true);
            FutureTarget<File> target = Glide.with(CacheService.this).download(url).submit();
            File file = null;
            try {
                file = target.get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
            }
            return file != null && file.exists();
        }

        /**
         * The comic record is always saved and the list screen is always told to refresh. Status
         * 10 always shows the "begin" message, but the end messages for 20, 30 and 40 only appear
         * if a page download was tried.
         */
        private void updateComicNotification(ComicCacheBean comicCache){
            CacheManager.saveComicCache(comicCache);
            if (comicCache.getCacheStatus() == 10) {
                showNotification(notificationId, comicCache, getString(R.string.mkz_cache_begin), null);
            }else if(comicCache.getCacheStatus() == 30 && progressed){
                showNotification(notificationId, comicCache, getString(R.string.mkz_cache_success), null);
            }else if(comicCache.getCacheStatus() == 20 && progressed) {
                showNotification(notificationId, comicCache, getString(R.string.mkz_cache_failure), null);
            }else if(comicCache.getCacheStatus() == 40 && progressed){
                showNotification(notificationId, comicCache, getString(R.string.mkz_cache_success), null);
            }
            CacheListFragment.notifyCacheChanged();
        }

        /**
         * 缓存章节
         */
        private boolean cacheChapter(ChapterCacheInfo chapterCache){
            currentChapter = chapterCache;
            currentChapter.setStatus(20);

            // 查询缓存的页数信息
            List<ChapterCachePage> pageCaches = CacheManager.getChapterPages(chapterCache);
            if(pageCaches.isEmpty()){
                // 查询不到就网络查询
                List<ChapterCachePage> fetchedPages = fetchPages(chapterCache);
                if(fetchedPages.isEmpty()){
                    currentChapter.setStatus(40);
                    updateChapter(currentChapter);
                    return false;
                }else {
                    // The fetched pages are both stored and added to the working list, so the loop
                    // below downloads them in this same call.
                    pageCaches.addAll(fetchedPages);
                    CacheManager.saveChapterPages(fetchedPages);
                    currentChapter.setPageSize(fetchedPages.size());
                    updateChapter(currentChapter);
                }
            }else{
                updateChapter(currentChapter);
            }
            if (deleteRequested){
                return false;
            }

            for(ChapterCachePage pageCache : pageCaches){
                if(deleteRequested){
                    return false;
                }
                if(currentChapter.getStatus() == 30){
                    break;
                }
                if(pageCache.getStatus() == 30){
                    continue;
                }
                boolean cached = cachePage(currentChapter, pageCache);
                // Set even when the page failed, so the comic's end notification is shown after
                // any attempt.
                progressed = true;
                // A stop request returns at once without setting a final chapter status, leaving
                // the chapter at 20.
                if(stopRequested){
                    return true;
                }
                if(!cached){
                    break;
                }
            }

            if (currentChapter.getCachedPage() == currentChapter.getPageSize()) {
                currentChapter.setStatus(50);
                // The comic's cached-chapter count only goes up when the record still exists and
                // is saved, so a chapter whose record was removed during the download is not
                // counted.
                if(updateChapter(currentChapter)) {
                    currentComic.increaseCachedChapter();
                    CacheManager.saveComicCache(currentComic);
                }
                return true;
            }else{
                if(currentChapter.getStatus() == 30) {
                    currentChapter.setStatus(30);
                    updateChapter(currentChapter);
                    return true;
                }else{
                    currentChapter.setStatus(40);
                    updateChapter(currentChapter);
                    return false;
                }
            }
        }

        /**
         * Reads the stored record again before saving; if it is missing or at status 0, nothing is
         * saved, shown or emitted, and false is returned. Statuses 20, 40 and 50 update the
         * progress notification, while any other status is saved and emitted without one.
         */
        private boolean updateChapter(ChapterCacheInfo chapterCache){
            ChapterCacheInfo cache = CacheManager.findChapterCache(chapterCache.getComicId(), chapterCache.getChapterId());
            if(cache == null || cache.getStatus() == 0){
                return false;
            }

            CacheManager.saveChapterCache(chapterCache);
            if(chapterCache.getStatus() == 20){
                showNotification(notificationId, currentComic, "正在缓存第"+chapterCache.getShowNumber()+"话", chapterCache);
            }else if(chapterCache.getStatus() == 40){
                showNotification(notificationId, currentComic, "缓存第"+chapterCache.getShowNumber()+"话失败", chapterCache);
            }else if(chapterCache.getStatus() == 50){
                showNotification(notificationId, currentComic, "缓存第"+chapterCache.getShowNumber()+"话完成", chapterCache);
            }
            cacheSubject.onNext(chapterCache);
            return true;
        }

        /**
         * 缓存图片
         */
        private boolean cachePage(ChapterCacheInfo chapter, ChapterCachePage page){
            String url = PageImageLoader.buildUrl(page.getImage(), page.getImageQuality(), true);
            page.setStatus(10);
            FutureTarget<File> target = Glide.with(CacheService.this).download(url).submit();
            if(stopRequested) {
                notificationManager.cancel(notificationId);
                return true;
            }

            File file = null;
            try {
                file = target.get();
            } catch (InterruptedException e) {
                // Cancelling the future releases Glide's request after an interrupt or a failed
                // download.
                target.cancel(true);
            } catch (ExecutionException e) {
                target.cancel(true);
            }
            // On a failed download the page record is stored as failed (20) and the chapter is
            // marked 40, unless it was paused.
            if(file == null){
                page.setStatus(20);
                CacheManager.saveChapterPages(Collections.singletonList(page));
                if(chapter.getStatus() != 30){
                    chapter.setStatus(40);
                    updateChapter(chapter);
                }
                return false;
            }else{
                if(chapter.getStatus() != 30){
                    page.setStatus(30);
                    CacheManager.saveChapterPages(Collections.singletonList(page));
                    chapter.setCachedPage(chapter.getCachedPage()+1);
                    updateChapter(chapter);
                }
                return true;
            }
        }

        /**
         * Turns the callback-based chapter-content request into a blocking call, using a latch
         * that either callback counts down. Each returned page becomes a ChapterCachePage carrying
         * the chapter's uid, ids and image quality, which cachePage later uses to build the image
         * URL.
         */
        private List<ChapterCachePage> fetchPages(final ChapterCacheInfo chapterCache){
            final List<ChapterPage> pages = new ArrayList<ChapterPage>();
            final Context ctx = CacheService.this;
            final CountDownLatch latch = new CountDownLatch(1);
            final String vToken = CacheControlUtil.netCacheDefault;
            ApiManager.getInstance(ctx).getChapterContent(chapterCache.getComicId(), chapterCache.getChapterId(),
                    vToken).subscribe(new Action1<List<ChapterPage>>() {
                @Override
                public void call(List<ChapterPage> result) {
                    if(!ListUtils.isEmpty(result)){
                        pages.addAll(result);
                    }
                    latch.countDown();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    latch.countDown();
                }
            });
            try {
                // The wait ends after 2 seconds even without an answer; whatever pages arrived by
                // then are used, and none means cacheChapter marks the chapter 40.
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }

            List<ChapterCachePage> pageCaches;
            // An empty result uses the immutable empty list, which cacheChapter only checks with
            // isEmpty.
            if(pages.isEmpty()){
                pageCaches = Collections.emptyList();
            }else{
                pageCaches = new ArrayList<ChapterCachePage>();
                for(ChapterPage page:pages){
                    ChapterCachePage pageCache = ChapterCachePage.create(chapterCache.getUid(),
                            chapterCache.getComicId(), chapterCache.getChapterId(), page);
                    pageCache.setImageQuality(chapterCache.getImageQuality());
                    pageCaches.add(pageCache);
                }
            }
            return pageCaches;
        }
    }

}
