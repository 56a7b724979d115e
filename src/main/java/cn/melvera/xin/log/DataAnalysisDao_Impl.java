/*
 * Saves, prunes and reads back rows of table `da`, where each row describes a device, an app, a
 * page or menu and the time an event occurred, through a RoomDatabase. The constructor builds two
 * statement holders that live as long as this object: an insertion adapter that maps each
 * DataAnalysis getter to a column by position, and a shared delete statement keyed on occurTime.
 * Both writes run inside a transaction on the same database. The two reads each take a pooled
 * query, walk a cursor, and close the cursor and return the query in a finally block. queryOldest
 * and deleteBefore both key on occurTime, so the rows listed first are the first ones a rising
 * cutoff removes.
 */
package cn.melvera.xin.log;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DataAnalysisDao_Impl implements DataAnalysisDao {
  /**
   * Database handle used for every transaction and query here; the two statement holders below are
   * bound to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Builds its INSERT once and binds each entity into it; the column list in createQuery and the
   * bind indices in bind must stay in the same order.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDataAnalysis;

  /**
   * Shared holder for the delete-by-time statement, so repeated deleteBefore calls can reuse one
   * compiled statement through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  public DataAnalysisDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE means a row that breaks a table constraint, such as a duplicate id, is
    // skipped silently instead of throwing, so insert gives no sign that nothing was written.
    this.__insertionAdapterOfDataAnalysis = new EntityInsertionAdapter<DataAnalysis>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is stored as NULL so that SQLite assigns a new row id
        return "INSERT OR IGNORE INTO `da`(`id`,`occurTime`,`packageName`,`appName`,`appVersionCode`,`appVersionName`,`deviceId`,`iccid`,`imsi`,`imei`,`androidVersion`,`phoneModel`,`manufacturer`,`phoneNumber`,`network`,`appUseTime`,`pageTag`,`pageSubTag`,`pageUseTime`,`menuId`,`menuName`,`firstSceneId`,`firstSceneName`,`secondSceneId`,`secondSceneName`,`inputText`,`portNumber`,`oldFontScale`,`newFontScale`,`eventType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataAnalysis value) {
        // Bound as a plain long with no null check; together with nullif in the query, an entity
        // whose id is 0 gets a fresh row id, while any other id is written as given.
        stmt.bindLong(1, value.getId());
        // Each nullable getter becomes bindNull when empty, because the statement is reused and a
        // skipped index could keep the previous row's value; for example, a null occurTime binds
        // NULL at index 2.
        if (value.getOccurTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOccurTime());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppName());
        }
        // Numeric wrappers such as the version code go through bindLong and strings through
        // bindString, so the SQLite storage class follows the Java type of each getter.
        if (value.getAppVersionCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getAppVersionCode());
        }
        if (value.getAppVersionName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppVersionName());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDeviceId());
        }
        if (value.getIccid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIccid());
        }
        if (value.getImsi() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImsi());
        }
        if (value.getImei() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImei());
        }
        if (value.getAndroidVersion() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAndroidVersion());
        }
        if (value.getPhoneModel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPhoneModel());
        }
        if (value.getManufacturer() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getManufacturer());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPhoneNumber());
        }
        if (value.getNetwork() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNetwork());
        }
        if (value.getAppUseTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getAppUseTime());
        }
        if (value.getPageTag() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPageTag());
        }
        if (value.getPageSubTag() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPageSubTag());
        }
        if (value.getPageUseTime() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getPageUseTime());
        }
        if (value.getMenuId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getMenuId());
        }
        if (value.getMenuName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMenuName());
        }
        if (value.getFirstSceneId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getFirstSceneId());
        }
        if (value.getFirstSceneName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getFirstSceneName());
        }
        if (value.getSecondSceneId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getSecondSceneId());
        }
        if (value.getSecondSceneName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSecondSceneName());
        }
        if (value.getInputText() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getInputText());
        }
        if (value.getPortNumber() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getPortNumber());
        }
        if (value.getOldFontScale() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getOldFontScale());
        }
        if (value.getNewFontScale() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getNewFontScale());
        }
        // Index 30, the last placeholder, receives the event type unconditionally; unlike the
        // columns above, it has no null branch.
        stmt.bindLong(30, value.getEventType());
      }
    };
    // The `<=` makes the cutoff inclusive: a row whose occurTime equals the argument is deleted
    // too. Rows whose occurTime is NULL never match, because comparing NULL yields no true result,
    // so this statement never removes them.
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from da where occurTime <= ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DataAnalysis entity) {
    // Wrapping the single insert in a transaction lets endTransaction roll back if insert throws,
    // because setTransactionSuccessful is then never reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDataAnalysis.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBefore(long occurTime) {
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it is not handed to another caller while this delete is still pending.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    __db.beginTransaction();
    try {
      // Placeholder indices are 1-based; 1 is the only `?` in the delete.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, occurTime);
      // The number of deleted rows returned here is dropped, so callers cannot learn how many rows
      // went.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }

  @Override
  public List<DataAnalysis> queryOldest(int limit) {
    // Ascending order by occurTime puts the earliest events first, and SQLite sorts NULL occurTime
    // values ahead of every number. A limit of 0 yields an empty list, and SQLite treats a
    // negative limit as no limit, so every row is returned.
    final String _sql = "select * from da order by occurTime limit ?";
    // Takes a pooled query object sized for one argument; it must be released in the finally block
    // below, or the pool loses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; if the table lacks any listed
      // column this throws before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfOccurTime = _cursor.getColumnIndexOrThrow("occurTime");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfAppVersionCode = _cursor.getColumnIndexOrThrow("appVersionCode");
      final int _cursorIndexOfAppVersionName = _cursor.getColumnIndexOrThrow("appVersionName");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfIccid = _cursor.getColumnIndexOrThrow("iccid");
      final int _cursorIndexOfImsi = _cursor.getColumnIndexOrThrow("imsi");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfAndroidVersion = _cursor.getColumnIndexOrThrow("androidVersion");
      final int _cursorIndexOfPhoneModel = _cursor.getColumnIndexOrThrow("phoneModel");
      final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("network");
      final int _cursorIndexOfAppUseTime = _cursor.getColumnIndexOrThrow("appUseTime");
      final int _cursorIndexOfPageTag = _cursor.getColumnIndexOrThrow("pageTag");
      final int _cursorIndexOfPageSubTag = _cursor.getColumnIndexOrThrow("pageSubTag");
      final int _cursorIndexOfPageUseTime = _cursor.getColumnIndexOrThrow("pageUseTime");
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfMenuName = _cursor.getColumnIndexOrThrow("menuName");
      final int _cursorIndexOfFirstSceneId = _cursor.getColumnIndexOrThrow("firstSceneId");
      final int _cursorIndexOfFirstSceneName = _cursor.getColumnIndexOrThrow("firstSceneName");
      final int _cursorIndexOfSecondSceneId = _cursor.getColumnIndexOrThrow("secondSceneId");
      final int _cursorIndexOfSecondSceneName = _cursor.getColumnIndexOrThrow("secondSceneName");
      final int _cursorIndexOfInputText = _cursor.getColumnIndexOrThrow("inputText");
      final int _cursorIndexOfPortNumber = _cursor.getColumnIndexOrThrow("portNumber");
      final int _cursorIndexOfOldFontScale = _cursor.getColumnIndexOrThrow("oldFontScale");
      final int _cursorIndexOfNewFontScale = _cursor.getColumnIndexOrThrow("newFontScale");
      final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
      // The list is presized to the cursor's row count, which is at most the limit.
      final List<DataAnalysis> _result = new ArrayList<DataAnalysis>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        // The event type is read first because the constructor needs it; all other fields are
        // filled in afterwards through setters.
        final DataAnalysis _item = new DataAnalysis(_tmpEventType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Long _tmpOccurTime;
        // For nullable numeric columns, isNull is checked before getLong so that a stored NULL
        // comes back as null rather than a number.
        if (_cursor.isNull(_cursorIndexOfOccurTime)) {
          _tmpOccurTime = null;
        } else {
          _tmpOccurTime = _cursor.getLong(_cursorIndexOfOccurTime);
        }
        _item.setOccurTime(_tmpOccurTime);
        final String _tmpPackageName;
        // String columns need no isNull check, since getString already gives null for a NULL
        // value.
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final Integer _tmpAppVersionCode;
        if (_cursor.isNull(_cursorIndexOfAppVersionCode)) {
          _tmpAppVersionCode = null;
        } else {
          _tmpAppVersionCode = _cursor.getInt(_cursorIndexOfAppVersionCode);
        }
        _item.setAppVersionCode(_tmpAppVersionCode);
        final String _tmpAppVersionName;
        _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
        _item.setAppVersionName(_tmpAppVersionName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpIccid;
        _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
        _item.setIccid(_tmpIccid);
        final String _tmpImsi;
        _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        _item.setImsi(_tmpImsi);
        final String _tmpImei;
        _tmpImei = _cursor.getString(_cursorIndexOfImei);
        _item.setImei(_tmpImei);
        final String _tmpAndroidVersion;
        _tmpAndroidVersion = _cursor.getString(_cursorIndexOfAndroidVersion);
        _item.setAndroidVersion(_tmpAndroidVersion);
        final String _tmpPhoneModel;
        _tmpPhoneModel = _cursor.getString(_cursorIndexOfPhoneModel);
        _item.setPhoneModel(_tmpPhoneModel);
        final String _tmpManufacturer;
        _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        _item.setManufacturer(_tmpManufacturer);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _item.setPhoneNumber(_tmpPhoneNumber);
        final String _tmpNetwork;
        _tmpNetwork = _cursor.getString(_cursorIndexOfNetwork);
        _item.setNetwork(_tmpNetwork);
        final Long _tmpAppUseTime;
        if (_cursor.isNull(_cursorIndexOfAppUseTime)) {
          _tmpAppUseTime = null;
        } else {
          _tmpAppUseTime = _cursor.getLong(_cursorIndexOfAppUseTime);
        }
        _item.setAppUseTime(_tmpAppUseTime);
        final String _tmpPageTag;
        _tmpPageTag = _cursor.getString(_cursorIndexOfPageTag);
        _item.setPageTag(_tmpPageTag);
        final String _tmpPageSubTag;
        _tmpPageSubTag = _cursor.getString(_cursorIndexOfPageSubTag);
        _item.setPageSubTag(_tmpPageSubTag);
        final Long _tmpPageUseTime;
        if (_cursor.isNull(_cursorIndexOfPageUseTime)) {
          _tmpPageUseTime = null;
        } else {
          _tmpPageUseTime = _cursor.getLong(_cursorIndexOfPageUseTime);
        }
        _item.setPageUseTime(_tmpPageUseTime);
        final Long _tmpMenuId;
        if (_cursor.isNull(_cursorIndexOfMenuId)) {
          _tmpMenuId = null;
        } else {
          _tmpMenuId = _cursor.getLong(_cursorIndexOfMenuId);
        }
        _item.setMenuId(_tmpMenuId);
        final String _tmpMenuName;
        _tmpMenuName = _cursor.getString(_cursorIndexOfMenuName);
        _item.setMenuName(_tmpMenuName);
        final Long _tmpFirstSceneId;
        if (_cursor.isNull(_cursorIndexOfFirstSceneId)) {
          _tmpFirstSceneId = null;
        } else {
          _tmpFirstSceneId = _cursor.getLong(_cursorIndexOfFirstSceneId);
        }
        _item.setFirstSceneId(_tmpFirstSceneId);
        final String _tmpFirstSceneName;
        _tmpFirstSceneName = _cursor.getString(_cursorIndexOfFirstSceneName);
        _item.setFirstSceneName(_tmpFirstSceneName);
        final Long _tmpSecondSceneId;
        if (_cursor.isNull(_cursorIndexOfSecondSceneId)) {
          _tmpSecondSceneId = null;
        } else {
          _tmpSecondSceneId = _cursor.getLong(_cursorIndexOfSecondSceneId);
        }
        _item.setSecondSceneId(_tmpSecondSceneId);
        final String _tmpSecondSceneName;
        _tmpSecondSceneName = _cursor.getString(_cursorIndexOfSecondSceneName);
        _item.setSecondSceneName(_tmpSecondSceneName);
        final String _tmpInputText;
        _tmpInputText = _cursor.getString(_cursorIndexOfInputText);
        _item.setInputText(_tmpInputText);
        final String _tmpPortNumber;
        _tmpPortNumber = _cursor.getString(_cursorIndexOfPortNumber);
        _item.setPortNumber(_tmpPortNumber);
        final String _tmpOldFontScale;
        _tmpOldFontScale = _cursor.getString(_cursorIndexOfOldFontScale);
        _item.setOldFontScale(_tmpOldFontScale);
        final String _tmpNewFontScale;
        _tmpNewFontScale = _cursor.getString(_cursorIndexOfNewFontScale);
        _item.setNewFontScale(_tmpNewFontScale);
        // Rows are appended in cursor order, so the list keeps the ascending occurTime order of
        // the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when a column lookup or a
      // read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // count(id) counts only rows whose id is not NULL; given the nullif on insert, SQLite assigns
    // an id in place of a NULL one, so this should match the total row count.
    final String _sql = "select count(id) from da";
    // Zero arguments are bound because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query without GROUP BY returns exactly one row, even on an empty table, so
      // this normally reads 0 from that row; the else branch covers a cursor that has no row at
      // all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
