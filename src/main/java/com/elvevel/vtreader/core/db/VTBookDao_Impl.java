/*
 * Implements the abstract VTBookDao on a Room database, turning VTBook objects into rows of the
 * vtbooks table and back. Writes use an insertion adapter, an update adapter or one of four shared
 * prepared statements. Each write runs in its own transaction, which commits only if the statement
 * finishes without throwing. Reads build each VTBook column by column, using the same two
 * converter instances that writes use to turn the publication and the book type into storable
 * values. Two reads return LiveData that reruns its query on the database's query executor
 * whenever the vtbooks table is invalidated.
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

import com.elvevel.vtreader.core.model.BookTypeConverter;
import com.elvevel.vtreader.core.model.EpubPublicationTypeConverter;
import com.elvevel.vtreader.core.model.VTBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.readium.r2_streamer.model.publication.EpubPublication;

/**
 * Every write method brackets its work with beginTransaction and endTransaction on __db, and calls
 * setTransactionSuccessful only after the work returns. An exception therefore rolls the change
 * back and still ends the transaction.
 */
public final class VTBookDao_Impl extends VTBookDao {
  private final RoomDatabase __db;

  /**
   * Binds a VTBook into the INSERT OR REPLACE statement below. It is used only by insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVTBook;

  /**
   * Binds a VTBook into an UPDATE keyed by its own id. It is used only by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVTBook;

  /**
   * Serialises the publication to a string for the epub_publication column and parses it back on
   * reads.
   */
  private final EpubPublicationTypeConverter epubPublicationTypeConverter = new EpubPublicationTypeConverter();

  /**
   * Maps the book type to the integer kept in book_type and back.
   */
  private final BookTypeConverter bookTypeConverter = new BookTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfUpdateEpubPublication;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastPage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBook;

  /**
   * The deleteBook overload that takes an int deletes by id. The one that takes a filepath deletes
   * by filepath.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBook_1;

  public VTBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVTBook = new EntityInsertionAdapter<VTBook>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so a VTBook whose id is 0 is not written with the
        // literal key 0. OR REPLACE makes a clash on an existing key overwrite that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `vtbooks`(`id`,`book_id`,`title`,`filename`,`filepath`,`epub_publication`,`book_type`,`last_chapter`,`last_page`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VTBook value) {
        // Bind positions follow the column list above. Swapping two of them would store values in
        // the wrong columns.
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so each nullable string is checked first and NULL is
        // bound explicitly.
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilename());
        }
        if (value.getFilepath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilepath());
        }
        final String _tmp;
        // The converter may return null for a publication, which then lands in the column as NULL.
        _tmp = epubPublicationTypeConverter.toString(value.getEpubPublication());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // There is no null check here, so the converter must always yield an int for whatever
        // getBookType returns.
        stmt.bindLong(7, bookTypeConverter.toInt(value.getBookType()));
        stmt.bindLong(8, value.getLastChapterIndex());
        stmt.bindLong(9, value.getLastPageIndex());
      }
    };
    this.__updateAdapterOfVTBook = new EntityDeletionOrUpdateAdapter<VTBook>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including id, which is set to the same value it is matched
        // on. If no row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `vtbooks` SET `id` = ?,`book_id` = ?,`title` = ?,`filename` = ?,`filepath` = ?,`epub_publication` = ?,`book_type` = ?,`last_chapter` = ?,`last_page` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VTBook value) {
        stmt.bindLong(1, value.getId());
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getFilename() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilename());
        }
        if (value.getFilepath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilepath());
        }
        final String _tmp;
        _tmp = epubPublicationTypeConverter.toString(value.getEpubPublication());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        stmt.bindLong(7, bookTypeConverter.toInt(value.getBookType()));
        stmt.bindLong(8, value.getLastChapterIndex());
        stmt.bindLong(9, value.getLastPageIndex());
        // Parameter 10 is the WHERE id. It repeats parameter 1, so the row keeps its key.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfUpdateEpubPublication = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE vtbooks SET epub_publication = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastPage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE vtbooks SET last_chapter=?, last_page=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vtbooks WHERE filepath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBook_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vtbooks WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VTBook VTBook) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVTBook.insert(VTBook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VTBook VTBook) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but update drops that count. A missing row goes
      // unnoticed by callers.
      __updateAdapterOfVTBook.handle(VTBook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteBookData(final String book) {
    __db.beginTransaction();
    try {
      // Runs the base class's own deleteBookData inside one transaction, so whatever statements it
      // issues commit together or not at all. Its return value is passed straight back.
      int _result = super.deleteBookData(book);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEpubPublication(final int bookId, final EpubPublication publication) {
    // The shared statement is acquired before the transaction begins and released in the finally
    // block after it ends. This returns it for reuse by the next call even when binding or
    // execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpubPublication.acquire();
    __db.beginTransaction();
    try {
      final String _tmp;
      _tmp = epubPublicationTypeConverter.toString(publication);
      if (_tmp == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, _tmp);
      }
      // Placeholder 2 is the WHERE id. Placeholder 1 holds the serialised publication, or NULL.
      _stmt.bindLong(2, bookId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEpubPublication.release(_stmt);
    }
  }

  @Override
  public void updateLastPage(final int bookId, final int chapterIndex, final int pageIndex) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastPage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding order must match the SQL: chapter, then page, then id. For example,
      // updateLastPage(7, 3, 12) sets last_chapter=3 and last_page=12 on the row with id 7.
      _stmt.bindLong(_argIndex, chapterIndex);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, pageIndex);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, bookId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastPage.release(_stmt);
    }
  }

  @Override
  public void deleteBook(final String filepath) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBook.acquire();
    __db.beginTransaction();
    try {
      // A null filepath binds NULL. In SQL "filepath = NULL" is never true, so the call deletes
      // nothing, even rows whose filepath is NULL.
      if (filepath == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, filepath);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBook.release(_stmt);
    }
  }

  @Override
  public void deleteBook(final int bookId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBook_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, bookId);
      // Executes even if no row has this id; the affected-row count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBook_1.release(_stmt);
    }
  }

  @Override
  public LiveData<VTBook> getVtBook(final String filepath) {
    final String _sql = "SELECT * FROM vtbooks WHERE filepath = ?";
    // The query object is acquired once here and kept for the lifetime of the returned LiveData.
    // It is released only in finalize below, because compute may rerun it many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filepath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filepath);
    }
    return new ComputableLiveData<VTBook>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected VTBook compute() {
        // The observer is created lazily on the first compute and registered only once. The
        // tracker holds it weakly, so this field is what keeps it alive as long as the LiveData is
        // reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("vtbooks") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to vtbooks marks the value stale, which makes ComputableLiveData call
              // compute again on the executor and post the fresh result.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow fails fast if the table lacks one of these columns, rather than
          // reading a wrong index later.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfFilepath = _cursor.getColumnIndexOrThrow("filepath");
          final int _cursorIndexOfEpubPublication = _cursor.getColumnIndexOrThrow("epub_publication");
          final int _cursorIndexOfBookType = _cursor.getColumnIndexOrThrow("book_type");
          final int _cursorIndexOfLastChapter = _cursor.getColumnIndexOrThrow("last_chapter");
          final int _cursorIndexOfLastPage = _cursor.getColumnIndexOrThrow("last_page");
          final VTBook _result;
          // Only the first matching row is used. If several rows share a filepath, the rest are
          // ignored. With no match the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new VTBook();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setBookId(_cursor.getString(_cursorIndexOfBookId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setFilename(_cursor.getString(_cursorIndexOfFilename));
            _result.setFilepath(_cursor.getString(_cursorIndexOfFilepath));
            final String _tmp;
            // A NULL column comes back as null, and that null is handed to the converter as-is.
            _tmp =_cursor.getString(_cursorIndexOfEpubPublication);
            _result.setEpubPublication(epubPublicationTypeConverter.toEpubPublication(_tmp));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBookType);
            _result.setBookType(bookTypeConverter.toBookType(_tmp_1));
            _result.setLastChapterIndex(_cursor.getInt(_cursorIndexOfLastChapter));
            _result.setLastPageIndex(_cursor.getInt(_cursorIndexOfLastPage));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path. The statement is not released here, so it stays
          // usable for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared query object to Room's pool once this computable object is
        // garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public VTBook getVtBookItem(final String filepath) {
    final String _sql = "SELECT * FROM vtbooks WHERE filepath = ?";
    // This variant runs the query synchronously on the caller's thread and returns a plain value,
    // so it does not track later changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filepath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filepath);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfFilepath = _cursor.getColumnIndexOrThrow("filepath");
      final int _cursorIndexOfEpubPublication = _cursor.getColumnIndexOrThrow("epub_publication");
      final int _cursorIndexOfBookType = _cursor.getColumnIndexOrThrow("book_type");
      final int _cursorIndexOfLastChapter = _cursor.getColumnIndexOrThrow("last_chapter");
      final int _cursorIndexOfLastPage = _cursor.getColumnIndexOrThrow("last_page");
      final VTBook _result;
      // As in getVtBook, the first row wins and a missing row gives null.
      if(_cursor.moveToFirst()) {
        _result = new VTBook();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setBookId(_cursor.getString(_cursorIndexOfBookId));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _result.setFilepath(_cursor.getString(_cursorIndexOfFilepath));
        final String _tmp;
        _tmp =_cursor.getString(_cursorIndexOfEpubPublication);
        _result.setEpubPublication(epubPublicationTypeConverter.toEpubPublication(_tmp));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBookType);
        _result.setBookType(bookTypeConverter.toBookType(_tmp_1));
        _result.setLastChapterIndex(_cursor.getInt(_cursorIndexOfLastChapter));
        _result.setLastPageIndex(_cursor.getInt(_cursorIndexOfLastPage));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is used once, so it is released right after the cursor rather than in a
      // finalizer.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<VTBook>> getAllVTBooksData() {
    final String _sql = "SELECT * FROM vtbooks";
    // There are no parameters, so the statement is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<VTBook>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<VTBook> compute() {
        // Same lazy, one-time observer setup as in getVtBook, so any write to vtbooks refreshes
        // the whole list.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("vtbooks") {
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
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
          final int _cursorIndexOfFilepath = _cursor.getColumnIndexOrThrow("filepath");
          final int _cursorIndexOfEpubPublication = _cursor.getColumnIndexOrThrow("epub_publication");
          final int _cursorIndexOfBookType = _cursor.getColumnIndexOrThrow("book_type");
          final int _cursorIndexOfLastChapter = _cursor.getColumnIndexOrThrow("last_chapter");
          final int _cursorIndexOfLastPage = _cursor.getColumnIndexOrThrow("last_page");
          // The list is presized to the row count. The cursor starts before the first row, so
          // moveToNext visits every row exactly once. An empty table yields an empty list, never
          // null.
          final List<VTBook> _result = new ArrayList<VTBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VTBook _item;
            _item = new VTBook();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setBookId(_cursor.getString(_cursorIndexOfBookId));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setFilename(_cursor.getString(_cursorIndexOfFilename));
            _item.setFilepath(_cursor.getString(_cursorIndexOfFilepath));
            final String _tmp;
            _tmp =_cursor.getString(_cursorIndexOfEpubPublication);
            _item.setEpubPublication(epubPublicationTypeConverter.toEpubPublication(_tmp));
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBookType);
            _item.setBookType(bookTypeConverter.toBookType(_tmp_1));
            _item.setLastChapterIndex(_cursor.getInt(_cursorIndexOfLastChapter));
            _item.setLastPageIndex(_cursor.getInt(_cursorIndexOfLastPage));
            _result.add(_item);
          }
          // A new list is built on each recompute, so earlier emitted lists are not changed by
          // later updates.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released to the pool only when this object is finalized, mirroring
        // getVtBook.
        _statement.release();
      }
    }.getLiveData();
  }
}
