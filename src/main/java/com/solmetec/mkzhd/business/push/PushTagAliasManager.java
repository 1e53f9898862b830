/*
 * Wraps JPush alias and tag calls in a process-wide singleton. The alias is the logged-in user's
 * uid; it is checked against a character pattern, then set or deleted through messages 1001 and
 * 1002 on a Handler. Tag calls go straight to JPushInterface. When tagAliasCallback reports a 6002
 * timeout, it re-queues the alias set 60 seconds later.
 */
package com.solmetec.mkzhd.business.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.umzid.cache.DebugLog;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushTagAliasManager {

	public static String startAppSetDateTag = "start_app_set_date_tag";

	/**
	 * These fixed sequence numbers identify the request in JPush's result callbacks, so every
	 * alias call uses 17 and every tag call uses 18.
	 */
	private int aliasSequence = 17 ;
	private int tagSequence = 18 ;
	private static volatile PushTagAliasManager sInstance;

	Context context;

	public PushTagAliasManager(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking on a volatile field. Only the context from the first call is kept,
	 * and contexts passed later are ignored.
	 */
	public static PushTagAliasManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (PushTagAliasManager.class) {
				if (sInstance == null) {
					sInstance = new PushTagAliasManager(context);
				}
			}
		}
		return sInstance;
	}

	// 根据用户登录状态更新别名
	public void refreshAlias() {
		DebugLog.logDebug("registerId = " + JPushInterface.getRegistrationID(context));
		String alias = UserManager.getInstance().getUid();
		if (TextUtils.isEmpty(alias)) {
			DebugLog.logDebug("alias为空");
			return;
		}
		if (!isValidAlias(alias)) {
			DebugLog.logDebug("alias无效");
			return;
		}
		// The alias travels as msg.obj, and the handler casts it back to String.
		handler.sendMessage(handler.obtainMessage(1001, alias));
	}

	//删除别名并清除所有tag
	public void deleteAliasAndTags() {
		handler.sendMessage(handler.obtainMessage(1002));
		// The alias deletion is queued on the handler while tag clearing runs right away, so the
		// tags may clear first.
		cleanAllTags();
	}

	//清除所有tag
	public void cleanAllTags() {
		JPushInterface.cleanTags(context, tagSequence);
		DebugLog.logDebug("cleanAllTags");
	}

	//增加tag 可增加多个
	public void addTags(Set<String> tags) {
		JPushInterface.addTags(context, tagSequence, tags);
		// tags must be non-empty, because the log reads the first element and an empty set throws
		// NoSuchElementException. deleteTags and setTags behave the same way.
		DebugLog.logDebug("addTag = " + tags.iterator().next());
	}

	//删除tag
	public void deleteTags(Set<String> tags) {
		JPushInterface.deleteTags(context, tagSequence, tags);
		DebugLog.logDebug("deleteTags = " + tags.iterator().next());
	}

	//设置tags
	public void setTags(Set<String> tags) {
		JPushInterface.setTags(context, tagSequence, tags);
		DebugLog.logDebug("setTag = " + tags.iterator().next());
	}

	public final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					//提示 alias 和 tags 设置成功
					DebugLog.logDebug("Set tag and alias success , alias = " + alias);
					break;
				case 6002:
					//延迟 60 秒来调用 Handler 设置别名
					DebugLog.logDebug("Failed to set alias and tags due to timeout. Try again after 60s.");
					// Re-queues message 1001 with the same alias, which sets it again through the
					// handler after 60 * 1000 ms.
					handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 60 * 1000);
					break;
				default:
					DebugLog.logDebug("Failed with errorCode = " + code);
					break;
			}
		}
	};
	/**
	 * Handler() binds to the looper of the thread that builds the singleton, so that thread needs
	 * a looper.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					//调用 JPush 接口来设置别名。
					DebugLog.logDebug("Set alias in handler.");
					JPushInterface.setAlias(context, aliasSequence, (String) msg.obj);
					DebugLog.logDebug("Set tag and alias success , alias = " + msg.obj);
					break;
				case 1002:
					JPushInterface.deleteAlias(context, aliasSequence);
					DebugLog.logDebug("delete Jpush Alias");
					break;
				default:
					DebugLog.logDebug("Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * 检查别名是否有效
	 *
	 * @param tag 待检查的别名
	 * @return 检查结果，true 合法，false 不合法
	 */
	public static boolean isValidAlias(String tag) {
		String check = "^[\u4e00-\u9fa50-9a-zA-Z_!@#$&*+=.|]+$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(tag);
		return matcher.matches();
	}
}
