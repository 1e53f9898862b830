/*
 * Holds one session over the cache database, with one DAO for each of the seven tables registered
 * by CacheDaoMaster. The constructor takes the master's shared config map and clones each entry.
 * It initialises that clone's identity scope with the requested type, builds the DAO on it and
 * registers the entity class against the DAO. The configs stay as fields so that clearAllDaoCaches
 * can empty every identity scope at once, which CacheManager relies on after bulk SQL deletes.
 */
package com.solmetec.mkzhd.business.cache.data;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheBean;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheBeanDao;
import com.solmetec.mkzhd.business.read.danmaku.db.TalkInfoCache;
import com.solmetec.mkzhd.business.read.danmaku.db.TalkInfoCacheDao;
import com.solmetec.mkzhd.data.CnzzData;
import com.solmetec.mkzhd.data.CnzzDataDao;

import java.util.Map;

public class CacheDaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's private clone, and it carries the identity scope that its DAO
     * uses.
     */
    private final DaoConfig readRecordConfig;
    private final DaoConfig comicCacheBeanConfig;
    private final DaoConfig chapterCachePageConfig;
    private final DaoConfig chapterCacheInfoConfig;
    private final DaoConfig talkInfoCacheConfig;
    private final DaoConfig commentCacheBeanConfig;
    private final DaoConfig cnzzDataConfig;

    private final ReadRecordForRedDotShowDao readRecordForRedDotShowDao;
    private final ComicCacheBeanDao comicCacheBeanDao;
    private final ChapterCachePageDao chapterCachePageDao;
    private final ChapterCacheInfoDao chapterCacheInfoDao;
    private final TalkInfoCacheDao talkInfoCacheDao;
    private final CommentCacheBeanDao commentCacheBeanDao;
    private final CnzzDataDao cnzzDataDao;

    public CacheDaoSession(Database db, IdentityScopeType type,
                           Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here local to this session rather than shared
        // through the master's map. A DAO class not registered in CacheDaoMaster makes get return
        // null, and the clone call then throws.
        readRecordConfig = daoConfigMap.get(ReadRecordForRedDotShowDao.class).clone();
        readRecordConfig.initIdentityScope(type);
        comicCacheBeanConfig = daoConfigMap.get(ComicCacheBeanDao.class).clone();
        comicCacheBeanConfig.initIdentityScope(type);
        chapterCachePageConfig = daoConfigMap.get(ChapterCachePageDao.class).clone();
        chapterCachePageConfig.initIdentityScope(type);
        chapterCacheInfoConfig = daoConfigMap.get(ChapterCacheInfoDao.class).clone();
        chapterCacheInfoConfig.initIdentityScope(type);
        talkInfoCacheConfig = daoConfigMap.get(TalkInfoCacheDao.class).clone();
        talkInfoCacheConfig.initIdentityScope(type);
        commentCacheBeanConfig = daoConfigMap.get(CommentCacheBeanDao.class).clone();
        commentCacheBeanConfig.initIdentityScope(type);
        cnzzDataConfig = daoConfigMap.get(CnzzDataDao.class).clone();
        cnzzDataConfig.initIdentityScope(type);

        // DAOs are created only after their configs are initialised, because a greenDAO DAO takes
        // its config's identity scope when it is constructed.
        readRecordForRedDotShowDao = new ReadRecordForRedDotShowDao(readRecordConfig, this);
        comicCacheBeanDao = new ComicCacheBeanDao(comicCacheBeanConfig, this);
        chapterCachePageDao = new ChapterCachePageDao(chapterCachePageConfig, this);
        chapterCacheInfoDao = new ChapterCacheInfoDao(chapterCacheInfoConfig, this);
        talkInfoCacheDao = new TalkInfoCacheDao(talkInfoCacheConfig, this);
        commentCacheBeanDao = new CommentCacheBeanDao(commentCacheBeanConfig, this);
        cnzzDataDao = new CnzzDataDao(cnzzDataConfig, this);

        // Maps each entity class to its DAO so that the session's generic insert, load, update and
        // delete calls reach the right table. ReadRecord entities go to
        // ReadRecordForRedDotShowDao.
        registerDao(ReadRecord.class, readRecordForRedDotShowDao);
        registerDao(ComicCacheBean.class, comicCacheBeanDao);
        registerDao(ChapterCachePage.class, chapterCachePageDao);
        registerDao(ChapterCacheInfo.class, chapterCacheInfoDao);
        registerDao(TalkInfoCache.class, talkInfoCacheDao);
        registerDao(CommentCacheBean.class, commentCacheBeanDao);
        registerDao(CnzzData.class, cnzzDataDao);
    }
    
    /**
     * Empties the identity scopes of all seven configs, not only the one just changed, so that
     * later queries build fresh entities from the rows.
     */
    public void clearAllDaoCaches() {
        readRecordConfig.clearIdentityScope();
        comicCacheBeanConfig.clearIdentityScope();
        chapterCachePageConfig.clearIdentityScope();
        chapterCacheInfoConfig.clearIdentityScope();
        talkInfoCacheConfig.clearIdentityScope();
        commentCacheBeanConfig.clearIdentityScope();
        cnzzDataConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO instance built for this session in the constructor.
     */
    public ReadRecordForRedDotShowDao getReadRecordForRedDotShowDao() {
        return readRecordForRedDotShowDao;
    }

    public ComicCacheBeanDao getComicCacheBeanDao() {
        return comicCacheBeanDao;
    }

    public ChapterCachePageDao getChapterCachePageDao() {
        return chapterCachePageDao;
    }

    public ChapterCacheInfoDao getChapterCacheInfoDao() {
        return chapterCacheInfoDao;
    }

    public TalkInfoCacheDao getTalkInfoCacheDao() {
        return talkInfoCacheDao;
    }

    public CommentCacheBeanDao getCommentCacheBeanDao() {
        return commentCacheBeanDao;
    }

    public CnzzDataDao getCnzzDataDao() {
        return cnzzDataDao;
    }
}
