/*
 * Reads and writes bookmark rows in the vtbookmarks table through Room. The constructor builds one
 * insert adapter, one delete-by-id adapter and three shared delete statements, all bound to the
 * same RoomDatabase. Each write method runs its statement inside a begin, mark-successful, end
 * transaction. The two read methods bind their arguments once and return LiveData. On its first
 * computation that LiveData registers an observer on vtbookmarks, so a later change to that table
 * through this database reruns the query on the query executor.
 */
package com.elvevel.vtreader.core.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvevel.vtreader.core.model.VTBookmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class VTBookmarkDao_Impl implements VTBookmarkDao {
  /**
   * Every adapter, shared statement, transaction, query and invalidation observer below goes
   * through this one database.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfVTBookmark;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVTBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBookmarks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBookmarksById;

  public VTBookmarkDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfVTBookmark = new EntityInsertionAdapter<VTBookmark>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an unset id of 0 into NULL. Any other id, say 7, is written as given,
        // and OR REPLACE overwrites a row that conflicts with it instead of failing.
        return "INSERT OR REPLACE INTO `vtbookmarks`(`id`,`vtbook_id`,`chapter_title`,`href`,`chapter_page_index`,`sub_page_index`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VTBookmark value) {
        // Bind positions follow the column list above: 1 id, 2 vtbook_id, 3 chapter_title, 4 href,
        // 5 chapter_page_index, 6 sub_page_index.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVtBookId());
        // A null string has to go through bindNull, because bindString does not accept null.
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
        stmt.bindLong(5, value.getChapterPageIndex());
        stmt.bindLong(6, value.getSubPageIndex());
      }
    };
    this.__deletionAdapterOfVTBookmark = new EntityDeletionOrUpdateAdapter<VTBookmark>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `vtbookmarks` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VTBookmark value) {
        // Only the id is bound, so the bookmark's other fields play no part in the delete. An id
        // with no matching row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllBookmarks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, href = NULL is never true, so a null href deletes no rows.
        final String _query = "DELETE FROM vtbookmarks WHERE vtbook_id = ? AND href = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Book, chapter and sub-page must match; the href is not compared.
        final String _query = "DELETE FROM vtbookmarks WHERE vtbook_id = ? AND chapter_page_index = ? AND sub_page_index = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBookmarksById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vtbookmarks WHERE vtbook_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void addBookmark(VTBookmark bookmark) {
    // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
    // block rolls the insert back.
    db.beginTransaction();
    try {
      __insertionAdapterOfVTBookmark.insert(bookmark);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(VTBookmark bookmark) {
    db.beginTransaction();
    try {
      // handle binds the bookmark's id into the delete query and executes it within the
      // surrounding transaction.
      __deletionAdapterOfVTBookmark.handle(bookmark);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAllBookmarks(int vtBookId, String href) {
    // The shared statement is acquired before the transaction starts. It is released in finally
    // after endTransaction, so it returns to reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBookmarks.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, vtBookId);
      _argIndex = 2;
      if (href == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, href);
      }
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAllBookmarks.release(_stmt);
    }
  }

  @Override
  public void deleteBookmark(int vtBookId, String href, int chapterPageIndex, int subPageIndex) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmark.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // Arguments bind in query order: book, chapter page, sub-page.
      _stmt.bindLong(_argIndex, vtBookId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, chapterPageIndex);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, subPageIndex);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteBookmark.release(_stmt);
    }
  }

  @Override
  public void deleteAllBookmarksById(int vtBookId) {
    // Removes every bookmark of the book, whatever its chapter or href.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBookmarksById.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, vtBookId);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteAllBookmarksById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<VTBookmark>> getBookmarks(int vtBookId) {
    final String _sql = "SELECT * FROM vtbookmarks WHERE vtbook_id = ?";
    // The query is bound once here and then reused by every recomputation of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vtBookId);
    return new ComputableLiveData<List<VTBookmark>>(db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<VTBookmark> compute() {
        // The observer is created lazily on the first compute. The tracker holds it only weakly,
        // so this field is what keeps it alive for as long as the LiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("vtbookmarks") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate marks the data stale and schedules compute to run again, which re-reads
              // the table.
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up once per query by name, and getColumnIndexOrThrow
          // throws if a column is missing.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfVtBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
          final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
          final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
          final int _cursorIndexOfChapterPageIndex = _cursor.getColumnIndexOrThrow("chapter_page_index");
          final int _cursorIndexOfSubPageIndex = _cursor.getColumnIndexOrThrow("sub_page_index");
          // The list is presized from the row count. When no rows match, an empty list is
          // returned, not null.
          final List<VTBookmark> _result = new ArrayList<VTBookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VTBookmark _item;
            _item = new VTBookmark();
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
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is handed back to Room only when this object is finalized.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Integer> checkIfBookmarkAvailable(int vtBookId, String href,
      int chapterPageIndex, int subPageIndex) {
    // COUNT(1) returns a single row holding the number of matches, for example 1 when this exact
    // page is bookmarked and 0 when it is not. A null href matches nothing.
    final String _sql = "SELECT COUNT(1) FROM vtbookmarks WHERE vtbook_id = ? AND href = ? AND chapter_page_index = ? AND sub_page_index = ?";
    // The query is created with four argument slots, filled below in placeholder order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vtBookId);
    _argIndex = 2;
    if (href == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, href);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, chapterPageIndex);
    _argIndex = 4;
    _statement.bindLong(_argIndex, subPageIndex);
    return new ComputableLiveData<Integer>(db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("vtbookmarks") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final Integer _result;
          // Because COUNT always yields one non-null row, the result is in practice a number. The
          // null branches only apply if no row or a NULL value comes back.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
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
}
