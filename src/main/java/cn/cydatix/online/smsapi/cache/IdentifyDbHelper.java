/*
 * Keeps identification records in one SQLite table keyed by Md5Util.toMessageId of the SMS
 * content, plus a recovery table of contents. All of this sits behind one helper whose query and
 * update methods are synchronized on the instance. The manager classes write through
 * saveIdentifyRecord, updateIdentifyResult and updateCheckResults and read through the query
 * methods. The helper is registered with CacheListenerRegistry when first created. Its refresh
 * collects rows with result 2 and sends their check ids to getHumanCheckResultBatch. If any come
 * back finished, it posts a notification that opens SmsIdentifyRecordActivity.
 */
package cn.cydatix.online.smsapi.cache;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.cydatix.online.smsapi.DatabaseProvider;
import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;
import cn.cydatix.online.smsapi.interfaces.SmsHumanCheckManager;
import cn.cydatix.online.util.Md5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 鉴别本地sqlite
 */
public class IdentifyDbHelper extends SQLiteOpenHelper implements DatabaseProvider{
	/**
	 * These names are shared by onCreate and every query. Renaming a column here without a
	 * matching step in onUpgrade would stop matching tables already on devices.
	 */
	private final String tableName = "iin";
	private final String columnMessageId = "message_id";
	private final String columnPort = "port";
	private final String columnContent = "content";
	private final String columnIdentifyTime = "identify_time";
	private final String columnCheckId = "check_id";
	private final String columnIdentifyType = "identify_type";
	private final String columnResult = "result";
	private final String columnResultTips = "result_tips";
	private final String columnCheckResult = "check_result";

	private IdentifyDbHelper(Context context) {
		// Version 3 is compared with the version stored in an existing file, and a lower stored
		// version makes SQLiteOpenHelper call onUpgrade.
		super(context, "cn_cydatix_online_smsapi_iin.db", null, 3);
	}

	private static volatile IdentifyDbHelper instance;

	/**
	 * Registration happens inside the lock and only on creation, so the registry receives this
	 * helper once.
	 */
	public static IdentifyDbHelper getInstance(final Context context) {
		if (instance == null)
			synchronized (IdentifyDbHelper.class) {
				if (instance == null) {
					instance = new IdentifyDbHelper(context);
					CacheListenerRegistry.register(instance);
				}
			}
		return instance;
	}

	/**
	 * 根据result查询鉴别信息，用来判断是否进行人工核验或更新本地鉴别结果
	 */
	public synchronized List<IdentifyInfo> queryByResult(int result) {
		// The method returns an empty list when no row matches or when any exception occurs while
		// reading.
		List<IdentifyInfo> identifyInfos = new ArrayList<IdentifyInfo>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The result column has integer affinity, so the bound string, for example "2",
			// compares as the number 2.
			Cursor cursor = db.query(tableName, null, columnResult + "=?", new String[] { String.valueOf(result) }, null,null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String port = cursor.getString(cursor.getColumnIndex(columnPort));
					String content = cursor.getString(cursor.getColumnIndex(columnContent));
					long identifyTime = cursor.getLong(cursor.getColumnIndex(columnIdentifyTime));
					String checkId = cursor.getString(cursor.getColumnIndex(columnCheckId));
					int mType = cursor.getInt(cursor.getColumnIndex(columnIdentifyType));
					String mIdentifyId = cursor.getString(cursor.getColumnIndex(columnMessageId));
					String mResultTips = cursor.getString(cursor.getColumnIndex(columnResultTips));
					int mCheckResult = cursor.getInt(cursor.getColumnIndex(columnCheckResult));
					// The result argument is passed on directly, since every returned row has that
					// value in the result column.
					IdentifyInfo info = new IdentifyInfo(mIdentifyId, port, content, identifyTime, checkId, result, mType, mResultTips, mCheckResult);
					identifyInfos.add(info);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return identifyInfos;
	}

	/**
	 * 更新鉴别结果
	 */
	protected synchronized void updateIdentifyResult(String messageId, int mType, int result, String tips) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(columnIdentifyType, mType);
			cv.put(columnResult, result);
			cv.put(columnResultTips, tips);
			cv.put(columnIdentifyTime, System.currentTimeMillis());
			// If no row has that message id, nothing changes and the caller gets no signal.
			db.update(tableName, cv, columnMessageId + "=?", new String[] { messageId });
		} catch (Exception e) {
		}
	}

	/**
	 * 在鉴别结束后保存本地鉴别记录信息
	 * @param port 端口号
	 * @param content 短信内容
	 * @param checkId 服务器返回的校验id
	 * @param mType 鉴别方式
	 * @param result 鉴别结果
	 * @param tips 鉴别标签
	 */
	protected synchronized void saveIdentifyRecord(String messageId, String port, String content, String checkId, int mType, int result, String tips) {
		// This nested call and updateIdentifyResult below are also synchronized on this object;
		// Java locks are reentrant, so they run without blocking.
		IdentifyInfo info = queryByMessageId(messageId);
		// For an existing record only type, result, tips, time and a non-empty checkId change. The
		// port and content passed in are dropped.
		if (info != null) { updateIdentifyResult(messageId, mType, result, tips);
			// A null or empty checkId leaves the stored one in place, so a later save without an
			// id never erases it.
			if (checkId != null && checkId.length() > 0) {
				try {
					ContentValues cv = new ContentValues();
					cv.put(columnCheckId, checkId);
					getWritableDatabase().update(tableName, cv, columnMessageId + "=?", new String[] { messageId });
				} catch (Exception e) {
				}
			}
		} else {
			// A new row gets every column except check_result, which only updateCheckResults
			// fills.
			try {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(columnMessageId, messageId);
				cv.put(columnPort, port);
				cv.put(columnContent, content);
				cv.put(columnIdentifyTime, System.currentTimeMillis());
				cv.put(columnCheckId, checkId);
				cv.put(columnIdentifyType, mType);
				cv.put(columnResult, result);
				cv.put(columnResultTips, tips);
				db.insert(tableName, null, cv);// 主键查重由主键冲突决定
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 更新人工核验回传的结果
	 */
	protected synchronized void updateCheckResults(List<SmsIdentifyResult> results) {
		// Rows are matched by check_id rather than message id, so every row sharing that id is
		// updated, and an id with no row changes nothing. One transaction commits all the updates
		// together.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for(SmsIdentifyResult mSmsIdentifyResult : results){
			ContentValues cv = new ContentValues();
			cv.put(columnIdentifyType, mSmsIdentifyResult.getType());
			cv.put(columnResult, mSmsIdentifyResult.getResult());
			cv.put(columnResultTips, mSmsIdentifyResult.getTip());
			cv.put(columnCheckResult, mSmsIdentifyResult.getCheckResult());
			cv.put(columnIdentifyTime, System.currentTimeMillis());
			db.update(tableName,cv,columnCheckId+"=?",new String[]{mSmsIdentifyResult.getCheckId()});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 根据messageId查询本地鉴别记录
	 */
	public synchronized IdentifyInfo queryByMessageId(String messageId) {
		// The method returns null when no row has the id or when the read throws; the close below
		// is attempted whether or not a cursor was opened.
		IdentifyInfo info = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(tableName, null, columnMessageId + "=?", new String[] { messageId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String port = cursor.getString(cursor.getColumnIndex(columnPort));
				String content = cursor.getString(cursor.getColumnIndex(columnContent));
				long identifyTime = cursor.getLong(cursor.getColumnIndex(columnIdentifyTime));
				String checkId = cursor.getString(cursor.getColumnIndex(columnCheckId));
				int mResult = cursor.getInt(cursor.getColumnIndex(columnResult));
				int mType = cursor.getInt(cursor.getColumnIndex(columnIdentifyType));
				String mResultTips = cursor.getString(cursor.getColumnIndex(columnResultTips));
				int mCheckResult = cursor.getInt(cursor.getColumnIndex(columnCheckResult));
				info = new IdentifyInfo(messageId, port, content, identifyTime, checkId, mResult, mType, mResultTips, mCheckResult);
			}
		} catch (Exception e) {
		}
		try {
			cursor.close();
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Every row in the table is returned, with exceptions while reading giving an empty or partial
	 * list.
	 */
	public synchronized List<IdentifyInfo> queryAll() {
		List<IdentifyInfo> identifyInfos = new ArrayList<IdentifyInfo>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(tableName, null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String port = cursor.getString(cursor.getColumnIndex(columnPort));
					String content = cursor.getString(cursor.getColumnIndex(columnContent));
					long identifyTime = cursor.getLong(cursor.getColumnIndex(columnIdentifyTime));
					String checkId = cursor.getString(cursor.getColumnIndex(columnCheckId));
					int result = cursor.getInt(cursor.getColumnIndex(columnResult));
					int mType = cursor.getInt(cursor.getColumnIndex(columnIdentifyType));
					String resultTips = cursor.getString(cursor.getColumnIndex(columnResultTips));
					int mCheckResult = cursor.getInt(cursor.getColumnIndex(columnCheckResult));
					// The message id is recomputed from the content rather than read from
					// message_id; this matches the stored key for rows saved under
					// Md5Util.toMessageId of their content.
					IdentifyInfo info = new IdentifyInfo(Md5Util.toMessageId(content), port, content, identifyTime, checkId, result, mType, resultTips, mCheckResult);
					identifyInfos.add(info);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return identifyInfos;
	}

	/**
	 * This is not wrapped in try, so database errors reach the caller. SmsIdentifyManagerImpl
	 * catches them and falls back to the message-id lookup.
	 */
	synchronized IdentifyInfo findRecoveredInfo(String content){
		SQLiteDatabase db = getReadableDatabase();
		// The content column is selected only so the rows can be counted. An exact match in the
		// UNIQUE column gives a count of 0 or 1.
		Cursor cursor = db.rawQuery("select content from recovery where content=?", new String[] { content });
		int count = cursor.getCount();
		IdentifyInfo info = null;
		if (count >= 1){
			// The placeholder carries only the content; the other fields are null or -1, because
			// the recovery table stores nothing else.
			info = new IdentifyInfo(null, null, content, -1, null, -1, -1, null, -1);
		}
		cursor.close();
		return info;
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}

	/**
	 * 当数据库有短信数据已提交人工核验但未回传结果时，批量查询结果
	 * @param context
	 */
	@Override
	public void refresh(final Context context) {
		// Rows are read now, but the reply is handled later in the callback, so rows added in the
		// meantime wait for the next refresh.
		List<IdentifyInfo> infos = queryByResult(2);// 未回传的结果
		queryHumanCheckBatch(context, infos);
	}

	private void queryHumanCheckBatch(final Context context,List<IdentifyInfo> waitResults) {
		// With no pending rows, no request is sent.
		if (waitResults != null && waitResults.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (IdentifyInfo info : waitResults) builder.append(info.getCheckId()).append("|");
			// The trailing "|" is trimmed: ids a and b give "a|b|" and then "a|b". A null check id
			// is appended as the text "null".
			String checkIds = builder.substring(0, builder.length() - 1);
			// The request goes through whatever manager SmsSafeApi returns for this context, and
			// its listener reports back here.
			SmsSafeApi.getHumanCheckManager(context).getHumanCheckResultBatch(context, checkIds, new SmsHumanCheckManager.ResultListener<List<IdentifyInfo>>() {
				@Override
				public void loadSuccess(List<IdentifyInfo> data) {
					handleResults(data);
				}
				@Override
				public void loadFail() {
				}

				public void handleResults(List<IdentifyInfo> data) {
					// data holds only the rows that this reply finished.
					if (data!=null && data.size()>0) showIdentifyNotification(context);
				}
			});
		}
	}

	public static void showIdentifyNotification(Context context){
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Android 8.0 and later only show notifications posted to a channel. Creating the same
		// channel id again on later calls does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("1", "人工鉴定", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"1");
		// The small icon is the app's own launcher icon from its ApplicationInfo.
		int iconId = context.getApplicationInfo().icon;
		mBuilder.setSmallIcon(iconId);
		mBuilder.setContentTitle((CharSequence) "人工鉴定已完成");
		mBuilder.setContentText("点击查看鉴定结果");
		// A value of 0 turns off the default sound, vibration and light.
		mBuilder.setDefaults(0);
		mBuilder.setAutoCancel(true);
		mBuilder.setWhen(System.currentTimeMillis());
		Intent intent = new Intent();
		// The activity is named by a string, so a class with exactly this name must be declared in
		// the app's manifest.
		ComponentName cn = new ComponentName(context, "cn.cydatix.online.smsapi.app.SmsIdentifyRecordActivity");
		intent.setComponent(cn);
		// With SINGLE_TOP, an instance already on top of its task receives the intent instead of a
		// new one being started.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		// The fixed id 1 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(1, mBuilder.build());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The message_id primary key allows one row per content key. identify_time is declared
		// text but is written with longs and read with getLong.
		String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
				columnMessageId + " text primary key, " +
				columnCheckId + " text, " +
				columnPort + " text, " +
				columnContent + " text, " +
				columnIdentifyTime + " text, " +
				columnIdentifyType + " integer, " +
				columnResult + " integer, " +
				columnResultTips + " text, " +
				columnCheckResult + " integer)";
		db.execSQL(sql);
		// The UNIQUE constraint on content keeps one recovery row per text, which
		// findRecoveredInfo relies on when it counts matches.
		db.execSQL("CREATE TABLE IF NOT EXISTS recovery (_id integer PRIMARY KEY AUTOINCREMENT, content text UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Files at version 2 or below gain check_result, with 0 in existing rows. The IF NOT
		// EXISTS makes the recovery step harmless when the table is already there.
		if(oldVersion<=2) db.execSQL("alter table "+tableName+" add "+columnCheckResult+" integer default 0");
		if (oldVersion<=3) db.execSQL("CREATE TABLE IF NOT EXISTS recovery (_id integer PRIMARY KEY AUTOINCREMENT, content text UNIQUE)");
	}
}
