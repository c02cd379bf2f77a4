/*
 * Stores, edits, deletes and reads rows of the highlights table for the HighlightData model, all
 * through the one RoomDatabase handed to the constructor. The constructor builds one insert
 * adapter, one delete adapter and five reusable statements. Each write method binds its arguments
 * and runs inside a transaction, and any shared statement it acquires is given back in a finally
 * block. Reads map every column back onto a fresh HighlightData, turning the stored date_created
 * number into a Date through the same DateConverter the insert path uses. getHighlights alone
 * returns LiveData that reruns its query whenever the highlights table changes; the other reads
 * run once on the calling thread.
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

import com.elvevel.vtreader.core.db.converters.DateConverter;
import com.elvevel.vtreader.core.model.HighlightData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class VTHighlightDao_Impl extends VTHighlightDao {
  /**
   * Database that every statement, transaction and query in this class runs against; it also
   * supplies the query executor and invalidation tracker that getHighlights relies on.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfHighlightData;

  /**
   * Converts between Date and the Long kept in date_created; both the insert binding and every
   * read use this one instance, so writes and reads agree on the stored form.
   */
  private final DateConverter __dateConverter = new DateConverter();

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHighlightData;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands it out through acquire; the
   * matching release in each method's finally block lets the next call reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNote;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHighlightById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHighlight;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHighlightFull;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllHighlightsById;

  public VTHighlightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds all twelve columns of a HighlightData in the order of the column list; each nullable
    // String is bound as NULL when absent, while the numeric getters are bound directly.
    this.__insertionAdapterOfHighlightData = new EntityInsertionAdapter<HighlightData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row with a matching id is replaced rather than rejected. nullif(?, 0)
        // turns an id of 0 into NULL, so a HighlightData with id 0 is inserted without a fixed key
        // (SQLite then picks one when id is the integer primary key), whereas id 7 overwrites the
        // row already stored with id 7.
        return "INSERT OR REPLACE INTO `highlights`(`id`,`vtbook_id`,`content`,`type`,`chapter_index`,`chapter_title`,`href`,`rangy_start`,`rangy_end`,`rangy`,`note`,`date_created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBookId());
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        stmt.bindLong(5, value.getChapterIndex());
        if (value.getChapterTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChapterTitle());
        }
        if (value.getHref() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHref());
        }
        // rangy_start and rangy_end take their values from getStart and getEnd.
        stmt.bindLong(8, value.getStart());
        stmt.bindLong(9, value.getEnd());
        if (value.getRangy() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRangy());
        }
        if (value.getNote() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNote());
        }
        final Long _tmp;
        // When the converter returns null, column 12 is written as NULL rather than as a number.
        _tmp = __dateConverter.dateToTimestamp(value.getDateCreated());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
      }
    };
    // Deletes match on id alone; none of the other fields of the HighlightData passed in take
    // part.
    this.__deletionAdapterOfHighlightData = new EntityDeletionOrUpdateAdapter<HighlightData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `highlights` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HighlightData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE highlights SET note=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHighlightById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM highlights WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHighlight = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matching on both vtbook_id and id means an id stored under another book changes nothing;
        // for example, bookId 3 with highlightId 12 only touches row 12 if that row belongs to
        // book 3.
        final String _query = "UPDATE highlights SET rangy = ?, type = ? WHERE vtbook_id = ? AND id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHighlightFull = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites the text, type, offsets, rangy and note of one row found by id; vtbook_id,
        // chapter_index, chapter_title, href and date_created keep their stored values.
        final String _query = "UPDATE highlights SET content = ?, type = ?, rangy_start = ?, rangy_end = ?, rangy = ?, note = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllHighlightsById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every highlight of one book, matched by vtbook_id, not by a highlight id.
        final String _query = "DELETE FROM highlights WHERE vtbook_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(HighlightData highlightData) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHighlightData.insert(highlightData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(HighlightData highlightData) {
    __db.beginTransaction();
    try {
      // A highlight whose id has no stored row deletes nothing and raises no error.
      __deletionAdapterOfHighlightData.handle(highlightData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertHighlight(HighlightData highlightData) {
    __db.beginTransaction();
    try {
      // The inherited method's body runs here; wrapping the call in a transaction makes whatever
      // statements it issues commit together or roll back together.
      super.upsertHighlight(highlightData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllWithinRange(int bookId, int chapterLeft, int chapterRight, int offsetLeft,
      int offsetRight) {
    __db.beginTransaction();
    try {
      // Same pattern as upsertHighlight: the inherited range deletion runs inside one transaction,
      // so a failure partway through leaves the table as it was.
      super.deleteAllWithinRange(bookId, chapterLeft, chapterRight, offsetLeft, offsetRight);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNote(int id, String note) {
    // The statement is acquired before the transaction opens and released after it ends, inside
    // finally, so it goes back even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNote.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null note is stored as NULL, which clears the note on that row.
      if (note == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, note);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // Affects zero rows when no highlight has this id; that case is not reported.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNote.release(_stmt);
    }
  }

  @Override
  public void deleteHighlightById(int highlightId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHighlightById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, highlightId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHighlightById.release(_stmt);
    }
  }

  @Override
  public void updateHighlight(String rangy, String type, int bookId, int highlightId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHighlight.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null rangy or type is written as NULL into its column; it does not keep the old value.
      if (rangy == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, rangy);
      }
      _argIndex = 2;
      if (type == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, type);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, bookId);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, highlightId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateHighlight.release(_stmt);
    }
  }

  @Override
  public void updateHighlight(String content, String type, int start, int end, String rangy,
      String note, int id) {
    // Binds seven arguments in the order of the SET list, then the id used in the WHERE clause;
    // reordering the SQL columns requires renumbering these indexes to match.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHighlightFull.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (content == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, content);
      }
      _argIndex = 2;
      if (type == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, type);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, start);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, end);
      _argIndex = 5;
      if (rangy == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, rangy);
      }
      _argIndex = 6;
      if (note == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, note);
      }
      _argIndex = 7;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateHighlightFull.release(_stmt);
    }
  }

  @Override
  public void deleteAllHighlightsById(int bookId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHighlightsById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Every row stored under this book id is deleted in a single statement, so either all go or,
      // on failure, none do.
      _stmt.bindLong(_argIndex, bookId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllHighlightsById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<HighlightData>> getHighlights(int bookId) {
    final String _sql = "SELECT * FROM highlights WHERE vtbook_id=?";
    // The query has one argument slot; the bound statement stays alive for the whole life of the
    // LiveData because compute reruns it after every change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // compute runs on the database query executor rather than the caller's thread, and its result
    // is delivered to observers of the returned LiveData.
    return new ComputableLiveData<List<HighlightData>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<HighlightData> compute() {
        // The observer is created and registered on the first compute only; later runs reuse it.
        // It is added as a weak observer, so it does not by itself keep this LiveData alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("highlights") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change reported for the highlights table marks the data stale and leads to
              // another compute, which reruns the same bound query.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws when a column is missing from the result, so a schema
          // that drops or renames one of these columns fails here instead of yielding half-filled
          // objects.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapter_index");
          final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
          final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("rangy_start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("rangy_end");
          final int _cursorIndexOfRangy = _cursor.getColumnIndexOrThrow("rangy");
          final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
          final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
          // Sized to the row count up front; an empty result yields an empty list, never null.
          final List<HighlightData> _result = new ArrayList<HighlightData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HighlightData _item;
            _item = new HighlightData();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            _item.setBookId(_tmpBookId);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final int _tmpChapterIndex;
            _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
            _item.setChapterIndex(_tmpChapterIndex);
            final String _tmpChapterTitle;
            _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
            _item.setChapterTitle(_tmpChapterTitle);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            _item.setHref(_tmpHref);
            final int _tmpStart;
            _tmpStart = _cursor.getInt(_cursorIndexOfStart);
            _item.setStart(_tmpStart);
            final int _tmpEnd;
            _tmpEnd = _cursor.getInt(_cursorIndexOfEnd);
            _item.setEnd(_tmpEnd);
            final String _tmpRangy;
            _tmpRangy = _cursor.getString(_cursorIndexOfRangy);
            _item.setRangy(_tmpRangy);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item.setNote(_tmpNote);
            final Long _tmp;
            // date_created is read into a boxed Long so a NULL column reaches the converter as
            // null instead of as 0.
            if (_cursor.isNull(_cursorIndexOfDateCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateCreated);
            }
            final java.util.Date _tmpDateCreated;
            _tmpDateCreated = __dateConverter.fromTimestamp(_tmp);
            _item.setDateCreated(_tmpDateCreated);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this object is finalized, since each recompute needs
        // it still bound to the same bookId.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<HighlightData> getHighlightsByChapterNo(int bookId, int chapterNo) {
    // Runs once on the caller's thread and returns a plain list; unlike getHighlights it does not
    // follow later changes to the table.
    final String _sql = "SELECT * FROM highlights WHERE vtbook_id=? AND chapter_index = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapterNo);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapter_index");
      final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
      final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("rangy_start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("rangy_end");
      final int _cursorIndexOfRangy = _cursor.getColumnIndexOrThrow("rangy");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
      final List<HighlightData> _result = new ArrayList<HighlightData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HighlightData _item;
        _item = new HighlightData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _item.setChapterIndex(_tmpChapterIndex);
        final String _tmpChapterTitle;
        _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
        _item.setChapterTitle(_tmpChapterTitle);
        final String _tmpHref;
        _tmpHref = _cursor.getString(_cursorIndexOfHref);
        _item.setHref(_tmpHref);
        final int _tmpStart;
        _tmpStart = _cursor.getInt(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final int _tmpEnd;
        _tmpEnd = _cursor.getInt(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpRangy;
        _tmpRangy = _cursor.getString(_cursorIndexOfRangy);
        _item.setRangy(_tmpRangy);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDateCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDateCreated);
        }
        final java.util.Date _tmpDateCreated;
        _tmpDateCreated = __dateConverter.fromTimestamp(_tmp);
        _item.setDateCreated(_tmpDateCreated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Here the statement is released right after the single read, since nothing reruns it.
      _statement.release();
    }
  }

  @Override
  public List<String> getRangyByHref(int bookId, String hrefId) {
    final String _sql = "SELECT rangy FROM highlights WHERE vtbook_id=? AND href=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    // A null hrefId binds NULL, and href = NULL never matches in SQL, so the result is then an
    // empty list.
    if (hrefId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hrefId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column, rangy; a row whose rangy is NULL shows up in the
        // list as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HighlightData getHighlightByRangy(String rangy) {
    final String _sql = "SELECT * FROM highlights WHERE rangy=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null rangy binds NULL, which no row matches under =, so the method then returns null.
    if (rangy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rangy);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("vtbook_id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapter_index");
      final int _cursorIndexOfChapterTitle = _cursor.getColumnIndexOrThrow("chapter_title");
      final int _cursorIndexOfHref = _cursor.getColumnIndexOrThrow("href");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("rangy_start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("rangy_end");
      final int _cursorIndexOfRangy = _cursor.getColumnIndexOrThrow("rangy");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
      final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
      final HighlightData _result;
      // Only the first matching row is mapped; if several highlights share this rangy the rest are
      // ignored, and with no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new HighlightData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _result.setChapterIndex(_tmpChapterIndex);
        final String _tmpChapterTitle;
        _tmpChapterTitle = _cursor.getString(_cursorIndexOfChapterTitle);
        _result.setChapterTitle(_tmpChapterTitle);
        final String _tmpHref;
        _tmpHref = _cursor.getString(_cursorIndexOfHref);
        _result.setHref(_tmpHref);
        final int _tmpStart;
        _tmpStart = _cursor.getInt(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final int _tmpEnd;
        _tmpEnd = _cursor.getInt(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final String _tmpRangy;
        _tmpRangy = _cursor.getString(_cursorIndexOfRangy);
        _result.setRangy(_tmpRangy);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _result.setNote(_tmpNote);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDateCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDateCreated);
        }
        final java.util.Date _tmpDateCreated;
        _tmpDateCreated = __dateConverter.fromTimestamp(_tmp);
        _result.setDateCreated(_tmpDateCreated);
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
