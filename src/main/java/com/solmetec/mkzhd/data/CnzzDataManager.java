/*
 * Thin static wrappers over the CNZZ_DATA dao that queue, remove and page through pending
 * statistics rows. Each call takes a fresh session from MkzDatabase, so MkzDatabase.init must have
 * run first.
 */
package com.solmetec.mkzhd.data;

import org.greenrobot.greendao.Property;

import java.util.List;

public class CnzzDataManager {
	public static void insert(CnzzData data){
		MkzDatabase.getDaoSession().getCnzzDataDao().insert(data);
	}

	public static void delete(CnzzData data){
		MkzDatabase.getDaoSession().getCnzzDataDao().delete(data);
	}

	/**
	 * Sorts by id ascending, so with autoincrement ids this returns the earliest inserted rows
	 * first, at most limit of them.
	 */
	public static List<CnzzData> queryRecent(int limit){
        return MkzDatabase.getDaoSession().getCnzzDataDao().queryBuilder()
				.orderAsc(new Property[]{CnzzDataDao.Properties.id}).limit(limit).list();
	}
}
