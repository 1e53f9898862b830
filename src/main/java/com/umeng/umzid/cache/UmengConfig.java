/*
 * Static settings for the analytics SDK, some with defaults and some loaded lazily. The app key
 * and version code are read from AppInfoStore the first time they are needed and cached in static
 * fields. The game SDK version is read by reflection.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class UmengConfig
{

	private static String		cachedDeviceId	= null;

	private static String		cachedAppName	= null;

	private static String		appKey			= null;

	public static String		channelId		= null;

	public static String		userId			= null;

	private static int			versionCode		= 0;

	public static String		processName		= "";

	public static String		processVersion	= "";

	public static boolean		enableLog		= true;

	public static boolean		enableEncrypt	= false;

	public static long			sessionInterval	= 30000;

	public static boolean		enableCrash		= false;

	public static boolean		enableGameSdk	= false;

	public static boolean		enableAutoLocation	= true;

	static double[]				 locations		= null;

	public static double[] getLocations(){
		return locations;
	}

	public static String getAppKey(Context context)
	{
		// The value is fetched again while it is null or empty, so an empty key from the store is
		// looked up again on the next call.
		if ( TextUtils.isEmpty( appKey ) )
		{
			appKey = AppInfoStore.getInstance(context).getAppKey();
		}
		return appKey;
	}

	public static int getVersionCode( Context context )
	{
		// Zero means not loaded yet, so a store that returns 0 is asked again on each call.
		if ( versionCode == 0 )
		{
			versionCode = AppInfoStore.getInstance(context).getVersionCode();
		}
		return versionCode;
	}

	public static String getGameSdkVersion( final Context context )
	{
		String sdk_version = null;
		try
		{
			// Class.forName throws when the class is absent, rather than returning null; the catch
			// below then leaves the result null.
			Class< ? > gsClass = Class.forName( "com.umeng.analytics.game.GameSdkVersion" );
			if ( gsClass != null )
			{
				Field versionField = gsClass.getDeclaredField( "SDK_VERSION" );
				// SDK_VERSION is read as a static field; the object passed to get is ignored for
				// static fields.
				sdk_version = (String) versionField.get( gsClass );
			}
		}
		catch ( Throwable e )
		{

		}
		return sdk_version;
	}
}
