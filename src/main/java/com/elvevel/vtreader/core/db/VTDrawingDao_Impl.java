/*
 * Stores, removes and reads drawings in the vtdrawings table, where each row ties a drawing file
 * (name and path) to one book, one href and one chapter page and sub-page position. Writes go
 * through a reusable insertion or deletion adapter, or a shared prepared DELETE, and each write
 * runs in its own transaction on the single RoomDatabase handle. Reads come in two kinds: LiveData
 * queries that re-run whenever vtdrawings changes, and direct queries that run once on the
 * caller's thread. All of them turn cursor rows into VTDrawing objects by column name, so the
 * column names in the SQL must match those in the mapping.
 */
package com.elvevel.vtreader.core.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvevel.vtreader.core.model.VTDrawing;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every write method follows the same order: begin a transaction, bind and execute, mark success,
 * then end it in a finally block, so an exception before setTransactionSuccessful makes
 * endTransaction roll the change back.
 */
@SuppressWarnings({"unchecked", "deprecation"})
/**
 * VTDrawing data access object implementation
 */
public final class VTDrawingDao_Impl implements VTDrawingDao {
  // The one database handle that all adapters and statements are bound to; it supplies the
  // transactions, the query executor for LiveData reads and the invalidation tracker that reports
  // table changes.
  private final RoomDatabase __db;

  // Reusable compiled INSERT for addDrawing; its SQL comes from createQuery and its values from
  // bind below.
  private final EntityInsertionAdapter __insertionAdapterOfVTDrawing;

  // Reusable compiled DELETE keyed only on the drawing's id, used by deleteDrawing(VTDrawing).
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVTDrawing;

  // Shared DELETE for one book and one href; a caller must acquire it and hand it back with
  // release after use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDrawings;

  // Shared DELETE for a single page position, matched on book, href, chapter page index and
  // sub-page index together.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDrawing;

  // Shared DELETE that clears every drawing of one book, whatever its href or page.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDrawingsById;

  // Only wires each adapter and statement to the database; no SQL runs here, as each object asks
  // for its SQL through createQuery when it is first used.
  public VTDrawingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVTDrawing = new EntityInsertionAdapter<VTDrawing>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key, such as the same id, is deleted and
        // the new one written in its place. nullif(?, 0) turns an id of 0 into NULL, so a drawing
        // that has never been saved, e.g. id 0, is written with a NULL id; with an integer primary
        // key SQLite then assigns a fresh one.
        return "INSERT OR REPLACE INTO `vtdrawings`(`id`,`vtbook_id`,`chapter_title`,`href`,`chapter_page_index`,`sub_page_index`,`file_name`,`file_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VTDrawing value) {
        // Parameter numbers follow the column list above: 1 is id, 2 is vtbook_id and so on up to
        // 8 for file_path; reordering either side would put values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVtBookId());
        // Each nullable string is bound with bindNull when absent, so a missing chapter title
        // reaches the column as SQL NULL rather than as text.
        if (value.getChapterTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChapterTitle());
        }
        if (value.getHref() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHref());
        }
        // Both page indexes are ints, widened to long by bindLong.
        stmt.bindLong(5, value.getChapterPageIndex());
        stmt.bindLong(6, value.getSubPageIndex());
        if (value.getFileName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFilePath());
        }
      }
    };
    this.__deletionAdapterOfVTDrawing = new EntityDeletionOrUpdateAdapter<VTDrawing>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row, so the drawing passed in needs a correct id; its other
        // fields are ignored.
        return "DELETE FROM `vtdrawings` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VTDrawing value) {
        // A drawing whose id matches no row deletes nothing and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllDrawings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every page's drawing for this book at this href in one statement.
        final String _query = "DELETE FROM vtdrawings WHERE vtbook_id = ? AND href = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDrawing = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // All four keys must match, e.g. book 3, href "ch2", page 5, sub-page 0 removes only that
        // one position's drawing.
        final String _query = "DELETE FROM vtdrawings WHERE vtbook_id = ? AND href = ? AND chapter_page_index = ? AND sub_page_index = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDrawingsById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vtdrawings WHERE vtbook_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void addDrawing(final VTDrawing textbox) {
    // A failure inside insert skips setTransactionSuccessful, so endTransaction discards the
    // partial write.
    __db.beginTransaction();
    try {
      // Compiles the INSERT on first use and reuses it; with REPLACE, saving a drawing whose id
      // already exists overwrites that row.
      __insertionAdapterOfVTDrawing.insert(textbox);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDrawing(final VTDrawing textbox) {
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; the count of rows it removes is not returned to
      // the caller.
      __deletionAdapterOfVTDrawing.handle(textbox);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllDrawings(final int vtBookId, final String href) {
    // The statement is taken before the transaction and given back in the finally block even if
    // execution throws, so the shared statement is never left checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDrawings.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, vtBookId);
      _argIndex = 2;
      // In SQL, href = NULL is never true, so a null href binds without error but matches no rows.
      if (href == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, href);
      }
      // The number of deleted rows is not used; deleting when nothing matches is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is returned only once the transaction
      // is finished.
      __preparedStmtOfDeleteAllDrawings.release(_stmt);
    }
  }

  @Override
  public void deleteDrawing(final int vtBookId, final String href, final int chapterPageIndex,
      final int subPageIndex) {
    // Same acquire, transaction and release pattern as deleteAllDrawings, with two more integer
    // keys bound at positions 3 and 4.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDrawing.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, vtBookId);
      _argIndex = 2;
      if (href == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, href);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, chapterPageIndex);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, subPageIndex);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDrawing.release(_stmt);
    }
  }

  @Override
  public void deleteAllDrawingsById(final int vtBookId) {
    // Needs only the book id, so it also removes rows whose href is NULL, which the href-based
    // deletes cannot match.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDrawingsById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, vtBookId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDrawingsById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<VTDrawing>> getDrawings(final int vtBookId) {
    // Returns every drawing of one book, across all hrefs and pages, in no set order since the SQL
    // has no ORDER BY.
    final String _sql = "SELECT * FROM vtdrawings WHERE vtbook_id = ?";
    // Takes a pooled query object sized for one argument; it is bound once here and reused on
    // every recompute, so it is kept until the LiveData itself is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vtBookId);
    // compute runs on the database's query executor, off the caller's thread, when the LiveData
    // becomes active and again after each invalidation.
    return new ComputableLiveData<List<VTDrawing>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<VTDrawing> compute() {
        // The table observer is created and registered on the first compute only; later runs reuse
        // it so one LiveData never registers twice.
        if (_observer == null) {
          _observer = new Observer("vtdrawings") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to vtdrawings marks the value stale, which makes compute run again and
              // post a fresh list.
              invalidate();
            }
          };
          // A weak registration lets the LiveData be garbage-collected when no one holds it,
          // instead of being kept alive by the tracker.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the same bound query each time, so the result always reflects the current table
        // contents.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per run rather than per row; a missing
          // column throws here before any row is read.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVtBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
          final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
          final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
          final int _cursorIndexOfChapterPageIndex = _cursor.getColumnIndexOrThrow("chapter_page_index");
          final int _cursorIndexOfSubPageIndex = _cursor.getColumnIndexOrThrow("sub_page_index");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
          final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
          // Sized to the row count; when no rows match, the loop never runs and an empty list, not
          // null, is delivered.
          final List<VTDrawing> _result = new ArrayList<VTDrawing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VTDrawing _item;
            _item = new VTDrawing();
            final int _tmpId;
            // Each column is read into a fresh VTDrawing through its setter; string columns come
            // back as null when the stored value is NULL.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpVtBookId;
            _tmpVtBookId = _cursor.getInt(_cursorIndexOfVtBookId);
            _item.setVtBookId(_tmpVtBookId);
            final String _tmpChapterTitle;
            _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
            _item.setChapterTitle(_tmpChapterTitle);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            _item.setHref(_tmpHref);
            final int _tmpChapterPageIndex;
            _tmpChapterPageIndex = _cursor.getInt(_cursorIndexOfChapterPageIndex);
            _item.setChapterPageIndex(_tmpChapterPageIndex);
            final int _tmpSubPageIndex;
            _tmpSubPageIndex = _cursor.getInt(_cursorIndexOfSubPageIndex);
            _item.setSubPageIndex(_tmpSubPageIndex);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item.setFilePath(_tmpFilePath);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object is handed back only when this LiveData object is finalized,
        // since compute may still need it until then.
        _statement.release();
      }
    }.getLiveData();
  }

  // Emits the drawing at one exact position of one book and href, or null when none is stored, and
  // updates whenever vtdrawings changes.
  @Override
  public LiveData<VTDrawing> checkIfDrawingAvailable(final int vtBookId, final String href,
      final int chapterPageIndex, final int subPageIndex) {
    final String _sql = "SELECT * FROM vtdrawings WHERE vtbook_id = ? AND href = ? AND chapter_page_index = ? AND sub_page_index = ?";
    // Four arguments, bound in the same order as the placeholders: book, href, chapter page,
    // sub-page.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vtBookId);
    _argIndex = 2;
    // As in the deletes, a null href makes href = ? never true, so the LiveData then always emits
    // null.
    if (href == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, href);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, chapterPageIndex);
    _argIndex = 4;
    _statement.bindLong(_argIndex, subPageIndex);
    return new ComputableLiveData<VTDrawing>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected VTDrawing compute() {
        if (_observer == null) {
          _observer = new Observer("vtdrawings") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVtBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
          final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
          final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
          final int _cursorIndexOfChapterPageIndex = _cursor.getColumnIndexOrThrow("chapter_page_index");
          final int _cursorIndexOfSubPageIndex = _cursor.getColumnIndexOrThrow("sub_page_index");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
          final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
          final VTDrawing _result;
          // Only the first matching row is used; if several rows share the same four keys, the
          // others are ignored.
          if(_cursor.moveToFirst()) {
            _result = new VTDrawing();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpVtBookId;
            _tmpVtBookId = _cursor.getInt(_cursorIndexOfVtBookId);
            _result.setVtBookId(_tmpVtBookId);
            final String _tmpChapterTitle;
            _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
            _result.setChapterTitle(_tmpChapterTitle);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            _result.setHref(_tmpHref);
            final int _tmpChapterPageIndex;
            _tmpChapterPageIndex = _cursor.getInt(_cursorIndexOfChapterPageIndex);
            _result.setChapterPageIndex(_tmpChapterPageIndex);
            final int _tmpSubPageIndex;
            _tmpSubPageIndex = _cursor.getInt(_cursorIndexOfSubPageIndex);
            _result.setSubPageIndex(_tmpSubPageIndex);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _result.setFilePath(_tmpFilePath);
          } else {
            // No matching row yields null, which observers receive as the current value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<VTDrawing>> checkAllDrawingInChapterData(final int vtBookId,
      final int chapterPageIndex) {
    // Every drawing of one book on one chapter page, across all hrefs and sub-pages, as LiveData
    // that refreshes on table changes.
    final String _sql = "SELECT * FROM vtdrawings WHERE vtbook_id = ? AND chapter_page_index = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vtBookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapterPageIndex);
    return new ComputableLiveData<List<VTDrawing>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<VTDrawing> compute() {
        if (_observer == null) {
          _observer = new Observer("vtdrawings") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVtBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
          final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
          final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
          final int _cursorIndexOfChapterPageIndex = _cursor.getColumnIndexOrThrow("chapter_page_index");
          final int _cursorIndexOfSubPageIndex = _cursor.getColumnIndexOrThrow("sub_page_index");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
          final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
          final List<VTDrawing> _result = new ArrayList<VTDrawing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VTDrawing _item;
            _item = new VTDrawing();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpVtBookId;
            _tmpVtBookId = _cursor.getInt(_cursorIndexOfVtBookId);
            _item.setVtBookId(_tmpVtBookId);
            final String _tmpChapterTitle;
            _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
            _item.setChapterTitle(_tmpChapterTitle);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            _item.setHref(_tmpHref);
            final int _tmpChapterPageIndex;
            _tmpChapterPageIndex = _cursor.getInt(_cursorIndexOfChapterPageIndex);
            _item.setChapterPageIndex(_tmpChapterPageIndex);
            final int _tmpSubPageIndex;
            _tmpSubPageIndex = _cursor.getInt(_cursorIndexOfSubPageIndex);
            _item.setSubPageIndex(_tmpSubPageIndex);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item.setFilePath(_tmpFilePath);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<VTDrawing> checkAllDrawingInChapter(final int vtBookId, final int chapterPageIndex) {
    // Same query as checkAllDrawingInChapterData but run once on the calling thread, so it returns
    // a plain list snapshot that does not update later.
    final String _sql = "SELECT * FROM vtdrawings WHERE vtbook_id = ? AND chapter_page_index = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vtBookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapterPageIndex);
    // The cursor is opened before the try, so the finally block only runs once a cursor exists to
    // close.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVtBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
      final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
      final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
      final int _cursorIndexOfChapterPageIndex = _cursor.getColumnIndexOrThrow("chapter_page_index");
      final int _cursorIndexOfSubPageIndex = _cursor.getColumnIndexOrThrow("sub_page_index");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
      // No match returns an empty list rather than null.
      final List<VTDrawing> _result = new ArrayList<VTDrawing>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VTDrawing _item;
        _item = new VTDrawing();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpVtBookId;
        _tmpVtBookId = _cursor.getInt(_cursorIndexOfVtBookId);
        _item.setVtBookId(_tmpVtBookId);
        final String _tmpChapterTitle;
        _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
        _item.setChapterTitle(_tmpChapterTitle);
        final String _tmpHref;
        _tmpHref = _cursor.getString(_cursorIndexOfHref);
        _item.setHref(_tmpHref);
        final int _tmpChapterPageIndex;
        _tmpChapterPageIndex = _cursor.getInt(_cursorIndexOfChapterPageIndex);
        _item.setChapterPageIndex(_tmpChapterPageIndex);
        final int _tmpSubPageIndex;
        _tmpSubPageIndex = _cursor.getInt(_cursorIndexOfSubPageIndex);
        _item.setSubPageIndex(_tmpSubPageIndex);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Nothing keeps this query after the method returns, so it goes back to the pool straight
      // away, after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public VTDrawing checkAllDrawingInChapter(final int vtBookId, final int chapterPageIndex,
      final int subPageIndex) {
    // Looks up one position without href, so if the same book, chapter page and sub-page exist
    // under two hrefs, whichever row the cursor yields first is returned.
    final String _sql = "SELECT * FROM vtdrawings WHERE vtbook_id = ? AND chapter_page_index = ? AND sub_page_index = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vtBookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapterPageIndex);
    _argIndex = 3;
    _statement.bindLong(_argIndex, subPageIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVtBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
      final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
      final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
      final int _cursorIndexOfChapterPageIndex = _cursor.getColumnIndexOrThrow("chapter_page_index");
      final int _cursorIndexOfSubPageIndex = _cursor.getColumnIndexOrThrow("sub_page_index");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
      final VTDrawing _result;
      // moveToFirst is false for an empty result, so the method returns null when no drawing is
      // stored at that position.
      if(_cursor.moveToFirst()) {
        _result = new VTDrawing();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpVtBookId;
        _tmpVtBookId = _cursor.getInt(_cursorIndexOfVtBookId);
        _result.setVtBookId(_tmpVtBookId);
        final String _tmpChapterTitle;
        _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
        _result.setChapterTitle(_tmpChapterTitle);
        final String _tmpHref;
        _tmpHref = _cursor.getString(_cursorIndexOfHref);
        _result.setHref(_tmpHref);
        final int _tmpChapterPageIndex;
        _tmpChapterPageIndex = _cursor.getInt(_cursorIndexOfChapterPageIndex);
        _result.setChapterPageIndex(_tmpChapterPageIndex);
        final int _tmpSubPageIndex;
        _tmpSubPageIndex = _cursor.getInt(_cursorIndexOfSubPageIndex);
        _result.setSubPageIndex(_tmpSubPageIndex);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
