/*
 * Reads and writes rows of the pdf_books table through Room, one row per PDF book with its owner
 * name, title, file name, path, password, current page and total pages. The constructor prepares
 * one insert adapter and four shared update or delete statements against the given database. Each
 * write method acquires its statement, binds the arguments, runs it inside a transaction and
 * releases it in finally. getPdfBook returns a LiveData that requeries whenever the table changes,
 * while getPdfCount and getPdfBookByFilePath query once on the calling thread.
 */
package com.elvevel.vtreader.core.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvevel.vtreader.core.model.PdfBook;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PdfBookDao_Impl implements PdfBookDao {
  // Every statement and query in this class runs against this database, and its invalidation
  // tracker drives the refresh of the LiveData built in getPdfBook.
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfPdfBook;

  // Shared statements are compiled once and reused between calls, so every acquire must be paired
  // with a release, as each write method does in its finally block.
  private final SharedSQLiteStatement preparedStmtOfDeleteBook;

  private final SharedSQLiteStatement preparedStmtOfUpdateCurrentPage;

  private final SharedSQLiteStatement preparedStmtOfUpdatePassword;

  private final SharedSQLiteStatement preparedStmtOfDeleteBookById;

  public PdfBookDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfPdfBook = new EntityInsertionAdapter<PdfBook>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database chooses the key; a nonzero id is
        // written as given, and with OR IGNORE a row that conflicts on a unique column is kept
        // and the new one skipped.
        return "INSERT OR IGNORE INTO `pdf_books`(`id`,`username`,`title`,`file_name`,`path`,`password`,`current_page`,`total_pages`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBook value) {
        // Bind positions 1 to 8 follow the column list in createQuery, so adding or reordering a
        // column means changing both places in the same order.
        stmt.bindLong(1, value.getId());
        // Nullable text fields are bound with bindNull instead of being passed to bindString,
        // which does not accept null.
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        // The page numbers are primitive ints, so they have no null case and are always bound as
        // numbers.
        stmt.bindLong(7, value.getCurrentPage());
        stmt.bindLong(8, value.getTotalPages());
      }
    };
    this.preparedStmtOfDeleteBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from pdf_books WHERE username = ? AND path = ?";
        return _query;
      }
    };
    this.preparedStmtOfUpdateCurrentPage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pdf_books SET current_page = ? WHERE id = ?";
        return _query;
      }
    };
    this.preparedStmtOfUpdatePassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pdf_books SET password = ? WHERE id = ?";
        return _query;
      }
    };
    this.preparedStmtOfDeleteBookById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from pdf_books WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void addPdfBook(PdfBook line) {
    // The insert runs in its own transaction: setTransactionSuccessful before endTransaction
    // commits it, and if insert throws, endTransaction in finally rolls it back. A row skipped by
    // OR IGNORE does not throw, and the method returns nothing, so callers cannot tell whether a
    // row was added.
    db.beginTransaction();
    try {
      insertionAdapterOfPdfBook.insert(line);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteBook(String username, String path) {
    // The statement is acquired before the transaction opens and released only after
    // endTransaction, so it stays checked out for the whole write.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteBook.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null username or path is bound as SQL NULL, and because `= NULL` is never true in SQL,
      // the delete then removes no rows.
      if (username == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, username);
      }
      _argIndex = 2;
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      // The affected-row count from executeUpdateDelete is not used, so deleting a book that is
      // not there is not an error.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteBook.release(_stmt);
    }
  }

  @Override
  public void updateCurrentPage(int currentPage, int id) {
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateCurrentPage.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, currentPage);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateCurrentPage.release(_stmt);
    }
  }

  @Override
  public void updatePassword(String password, int id) {
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdatePassword.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (password == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, password);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdatePassword.release(_stmt);
    }
  }

  @Override
  public void deleteBookById(int id) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteBookById.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteBookById.release(_stmt);
    }
  }

  @Override
  public LiveData<PdfBook> getPdfBook(String username, String path) {
    final String _sql = "SELECT * from pdf_books WHERE username = ? AND path = ?";
    // The pooled query object, with room for two arguments, is kept for the LiveData's whole
    // lifetime rather than released after one run, because compute reruns it on every
    // invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // compute runs on the database's query executor, not on the caller's thread, and only while
    // the LiveData has active observers.
    return new ComputableLiveData<PdfBook>(db.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected PdfBook compute() {
        // The observer is created and registered on the first compute and then held in this field.
        // The tracker keeps only a weak reference, so without the field the observer could be
        // collected and updates would stop.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("pdf_books") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          // Columns are looked up by name, so the order of the SELECT * result does not matter; a
          // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfCurrentPage = _cursor.getColumnIndexOrThrow("current_page");
          final int _cursorIndexOfTotalPages = _cursor.getColumnIndexOrThrow("total_pages");
          final PdfBook _result;
          // Only the first row is read. If several rows share a username and path, which one is
          // returned follows the query's unspecified order. No match, including a null argument,
          // yields a null value in the LiveData.
          if(_cursor.moveToFirst()) {
            _result = new PdfBook();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            _result.setUsername(_tmpUsername);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _result.setPath(_tmpPath);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            _result.setPassword(_tmpPassword);
            final int _tmpCurrentPage;
            _tmpCurrentPage = _cursor.getInt(_cursorIndexOfCurrentPage);
            _result.setCurrentPage(_tmpCurrentPage);
            final int _tmpTotalPages;
            _tmpTotalPages = _cursor.getInt(_cursorIndexOfTotalPages);
            _result.setTotalPages(_tmpTotalPages);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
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
  public int getPdfCount(String username, String path) {
    // COUNT(*) always returns exactly one row, so the 0 branch is a guard. For example, two rows
    // with username "a" and path "/x" give 2, and no matching rows give 0.
    final String _sql = "SELECT COUNT(*) from pdf_books WHERE username = ? AND path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // Unlike getPdfBook, this runs synchronously on the calling thread, and both the cursor and
    // the query are released in finally once the count has been read.
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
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

  @Override
  public PdfBook getPdfBookByFilePath(String username, String path) {
    final String _sql = "SELECT * from pdf_books WHERE username = ? AND path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfCurrentPage = _cursor.getColumnIndexOrThrow("current_page");
      final int _cursorIndexOfTotalPages = _cursor.getColumnIndexOrThrow("total_pages");
      final PdfBook _result;
      if(_cursor.moveToFirst()) {
        _result = new PdfBook();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        _result.setUsername(_tmpUsername);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final int _tmpCurrentPage;
        _tmpCurrentPage = _cursor.getInt(_cursorIndexOfCurrentPage);
        _result.setCurrentPage(_tmpCurrentPage);
        final int _tmpTotalPages;
        _tmpTotalPages = _cursor.getInt(_cursorIndexOfTotalPages);
        _result.setTotalPages(_tmpTotalPages);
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
