/*
 * Stores and reads PDF page bookmarks in the pdf_bookmarks table of a Room database. Each write
 * method runs one statement inside a transaction on the shared database. The two read methods map
 * cursor rows to PdfBookmark objects, converting both date columns through the one DateConverter
 * held in a field. Insert, update and the entity delete use adapters built once in the
 * constructor. The two column-based deletes borrow a reusable SharedSQLiteStatement and must hand
 * it back in finally. getBookmarks returns LiveData that runs its query again whenever Room
 * reports a change to pdf_bookmarks.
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

import com.elvevel.vtreader.core.model.DateConverter;
import com.elvevel.vtreader.core.model.PdfBookmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PdfBookmarkDao_Impl implements PdfBookmarkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPdfBookmark;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPdfBookmark;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPdfBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBookmarksById;

  /**
   * One converter is used both when binding and when reading, so both date columns hold nullable
   * Long timestamps; whenever the converter yields null, the column is bound as NULL.
   */
  private final DateConverter __dateConverter = new DateConverter();

  public PdfBookmarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPdfBookmark = new EntityInsertionAdapter<PdfBookmark>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets the table assign the id. Any other
        // id goes in as given, and OR REPLACE overwrites a conflicting row. So id 0 adds a new
        // bookmark, while id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `pdf_bookmarks`(`id`,`pdf_id`,`title`,`page_index`,`date_created`,`date_modified`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBookmark value) {
        // Bind positions 1 to 6 must follow the column order in the INSERT text above; reordering
        // either side silently writes values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPdfId());
        // A null title is bound with bindNull because bindString is not used for null values.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getPageIndex());
        final Long _tmp;
        _tmp = __dateConverter.dateToTimestamp(value.getDateCreated());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateConverter.dateToTimestamp(value.getDateModified());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfPdfBookmark = new EntityDeletionOrUpdateAdapter<PdfBookmark>(__db) {
      @Override
      public String createQuery() {
        // Only the id of the passed bookmark matters here; its other fields are ignored.
        return "DELETE FROM `pdf_bookmarks` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBookmark value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPdfBookmark = new EntityDeletionOrUpdateAdapter<PdfBookmark>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement instead of replacing a row. The
        // id is both set and matched, so the row is found by its current id.
        return "UPDATE OR ABORT `pdf_bookmarks` SET `id` = ?,`pdf_id` = ?,`title` = ?,`page_index` = ?,`date_created` = ?,`date_modified` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBookmark value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPdfId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getPageIndex());
        final Long _tmp;
        _tmp = __dateConverter.dateToTimestamp(value.getDateCreated());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateConverter.dateToTimestamp(value.getDateModified());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        // The WHERE parameter gets the same id as position 1, so an update can never move a
        // bookmark to another id.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches page_index against the pageNumber argument of deleteBookmark(int, int), removing
        // every bookmark on that page of that PDF.
        final String _query = "DELETE FROM pdf_bookmarks WHERE pdf_id = ? AND page_index = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBookmarksById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pdf_bookmarks WHERE pdf_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertBookmark(PdfBookmark bookmarks) {
    // The transaction makes the write atomic and lets Room's invalidation tracker notify observers
    // such as getBookmarks once it commits.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPdfBookmark.insert(bookmarks);
      // If this line is skipped because insert throws, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(PdfBookmark bookmark) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPdfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBookmark(PdfBookmark bookmark) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPdfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(int pdfId, int pageNumber) {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmark.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, pdfId);
      _stmt.bindLong(2, pageNumber);
      // The count of deleted rows is discarded, so deleting a page that has no bookmark simply
      // does nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBookmark.release(_stmt);
    }
  }

  @Override
  public void deleteAllBookmarksById(int pdfId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBookmarksById.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, pdfId);
      // Removes every bookmark of the given PDF in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBookmarksById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PdfBookmark>> getBookmarks(int pdfId) {
    final String _sql = "SELECT * FROM pdf_bookmarks WHERE pdf_id = ?";
    // The second argument reserves one bind slot for the pdfId below. This query object stays
    // bound for the LiveData's whole life and is only released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfId);
    // compute runs on the database's query executor rather than the calling thread, and results
    // reach observers through the returned LiveData.
    return new ComputableLiveData<List<PdfBookmark>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PdfBookmark> compute() {
        // The observer is created on the first compute only. It is registered weakly, so the
        // tracker keeps it only while this object holds it in _observer.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("pdf_bookmarks") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate makes the LiveData compute again, so any insert, update or delete on
              // pdf_bookmarks produces a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound _statement is reused on every recompute, so this LiveData always tracks
        // the pdfId it was created with.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPdfId = _cursor.getColumnIndexOrThrow("pdf_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfPageIndex = _cursor.getColumnIndexOrThrow("page_index");
          final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
          final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
          // The list is presized from the row count; a PDF without bookmarks yields an empty list,
          // not null.
          final List<PdfBookmark> _result = new ArrayList<PdfBookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PdfBookmark _item;
            _item = new PdfBookmark();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpPdfId;
            _tmpPdfId = _cursor.getInt(_cursorIndexOfPdfId);
            _item.setPdfId(_tmpPdfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final int _tmpPageIndex;
            _tmpPageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            _item.setPageIndex(_tmpPageIndex);
            final Long _tmp;
            // The isNull check keeps a missing date as null; getLong alone would read NULL as 0
            // and produce a timestamp of zero.
            if (_cursor.isNull(_cursorIndexOfDateCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateCreated);
            }
            _item.setDateCreated(__dateConverter.fromTimestamp(_tmp));
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateModified);
            }
            _item.setDateModified(__dateConverter.fromTimestamp(_tmp_1));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this object is garbage collected, because every
        // recompute needs it.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public PdfBookmark getBookmark(int pdfId, int pageNumber) {
    // LIMIT 1 means that if several rows share a pdf_id and page_index, only the first row SQLite
    // yields is returned.
    final String _sql = "SELECT * FROM pdf_bookmarks WHERE pdf_id = ? AND page_index = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageNumber);
    // Unlike getBookmarks, this query runs synchronously on the caller's thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPdfId = _cursor.getColumnIndexOrThrow("pdf_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPageIndex = _cursor.getColumnIndexOrThrow("page_index");
      final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
      final PdfBookmark _result;
      if(_cursor.moveToFirst()) {
        _result = new PdfBookmark();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpPdfId;
        _tmpPdfId = _cursor.getInt(_cursorIndexOfPdfId);
        _result.setPdfId(_tmpPdfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final int _tmpPageIndex;
        _tmpPageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
        _result.setPageIndex(_tmpPageIndex);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDateCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDateCreated);
        }
        _result.setDateCreated(__dateConverter.fromTimestamp(_tmp));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDateModified);
        }
        _result.setDateModified(__dateConverter.fromTimestamp(_tmp_1));
      } else {
        // null signals that the page has no bookmark, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query can be released at once because the cursor was fully read above.
      _statement.release();
    }
  }
}
