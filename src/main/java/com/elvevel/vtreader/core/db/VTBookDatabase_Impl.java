/*
 * Creates, checks and opens a six-table SQLite schema for reader books, their bookmarks, PDF
 * books, PDF bookmarks, highlights and drawings, and hands out one data-access object per table
 * group. Room calls createOpenHelper once when the database is built. The RoomOpenHelper callback
 * then creates the tables on a new file, checks the live schema against the expected one after a
 * migration, and on open records the database handle and starts change tracking. The DAO getters
 * each build their object lazily and share this database instance. clearAllTables empties every
 * table in a single transaction, then checkpoints the write-ahead log and compacts the file.
 */
package com.elvevel.vtreader.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class VTBookDatabase_Impl extends VTBookDatabase {
  /**
   * Cached DAO, created on first request by its getter. volatile lets the getter's unlocked read
   * see either null or a fully built object; the five fields below follow the same rule.
   */
  private volatile VTBookDao _vTBookDao;

  private volatile VTBookmarkDao _vTBookmarkDao;

  private volatile VTHighlightDao _vTHighlightDao;

  private volatile PdfBookDao _pdfBookDao;

  private volatile PdfBookmarkDao _pdfBookmarkDao;

  private volatile VTDrawingDao _vTDrawingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate for schema version 1. The first hash string passed at the end of this call must
    // equal the value that createAllTables writes into room_master_table; the second is an
    // alternate hash RoomOpenHelper also accepts when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement harmless when a table is already present. Column
        // types and NOT NULL flags here must match validateMigration exactly, or an upgraded file
        // will fail the check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vtbooks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_id` TEXT, `title` TEXT, `filename` TEXT, `filepath` TEXT, `epub_publication` TEXT, `book_type` INTEGER NOT NULL, `last_chapter` INTEGER NOT NULL, `last_page` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vtbookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vtbook_id` INTEGER NOT NULL, `chapter_title` TEXT NOT NULL, `href` TEXT NOT NULL, `chapter_page_index` INTEGER NOT NULL, `sub_page_index` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pdf_books` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `title` TEXT, `file_name` TEXT, `path` TEXT, `password` TEXT, `current_page` INTEGER NOT NULL, `total_pages` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pdf_bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pdf_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `page_index` INTEGER NOT NULL, `date_created` INTEGER, `date_modified` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `highlights` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vtbook_id` INTEGER NOT NULL, `content` TEXT NOT NULL, `type` TEXT NOT NULL, `chapter_index` INTEGER NOT NULL, `chapter_title` TEXT NOT NULL, `href` TEXT NOT NULL, `rangy_start` INTEGER NOT NULL, `rangy_end` INTEGER NOT NULL, `rangy` TEXT NOT NULL, `note` TEXT NOT NULL, `date_created` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vtdrawings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vtbook_id` INTEGER NOT NULL, `chapter_title` TEXT NOT NULL, `href` TEXT NOT NULL, `chapter_page_index` INTEGER NOT NULL, `sub_page_index` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT NOT NULL)");
        // room_master_table is not one of the six data tables; it holds only the schema identity
        // hash that is checked when the database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id keeps the table to one row, so INSERT OR REPLACE overwrites the stored hash
        // instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"834848d097d98df0f73dd388f95c8769\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the six data tables. room_master_table stays, and createAllTables rewrites
        // its single row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `vtbooks`");
        _db.execSQL("DROP TABLE IF EXISTS `vtbookmarks`");
        _db.execSQL("DROP TABLE IF EXISTS `pdf_books`");
        _db.execSQL("DROP TABLE IF EXISTS `pdf_bookmarks`");
        _db.execSQL("DROP TABLE IF EXISTS `highlights`");
        _db.execSQL("DROP TABLE IF EXISTS `vtdrawings`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each callback runs in
        // list order, after the tables have been created.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before tracker setup and before the user callbacks run, so both can
        // use the opened database through this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of vtbooks. The Column arguments are name, type, notNull and primary-key
        // position. For example, id is (INTEGER, not null, position 1), while book_id is (TEXT,
        // nullable, 0), and 0 means it is not part of the key. The map size matches the nine
        // columns.
        final HashMap<String, TableInfo.Column> _columnsVtbooks = new HashMap<String, TableInfo.Column>(9);
        _columnsVtbooks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVtbooks.put("book_id", new TableInfo.Column("book_id", "TEXT", false, 0));
        _columnsVtbooks.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsVtbooks.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsVtbooks.put("filepath", new TableInfo.Column("filepath", "TEXT", false, 0));
        _columnsVtbooks.put("epub_publication", new TableInfo.Column("epub_publication", "TEXT", false, 0));
        _columnsVtbooks.put("book_type", new TableInfo.Column("book_type", "INTEGER", true, 0));
        _columnsVtbooks.put("last_chapter", new TableInfo.Column("last_chapter", "INTEGER", true, 0));
        _columnsVtbooks.put("last_page", new TableInfo.Column("last_page", "INTEGER", true, 0));
        // Empty sets mean the expected table declares no foreign keys and no indexes.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVtbooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVtbooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVtbooks = new TableInfo("vtbooks", _columnsVtbooks, _foreignKeysVtbooks, _indicesVtbooks);
        // Reads the table's actual columns, keys and indexes from the open file, so the comparison
        // checks what a migration really produced.
        final TableInfo _existingVtbooks = TableInfo.read(_db, "vtbooks");
        // Any difference, such as a column that is missing, renamed, retyped or has a different
        // nullability, aborts the open with an error that shows both the expected and the found
        // shapes.
        if (! _infoVtbooks.equals(_existingVtbooks)) {
          throw new IllegalStateException("Migration didn't properly handle vtbooks(com.elvevel.vtreader.core.model.VTBook).\n"
                  + " Expected:\n" + _infoVtbooks + "\n"
                  + " Found:\n" + _existingVtbooks);
        }
        // vtbookmarks: every column besides id is NOT NULL. This differs from vtbooks, whose text
        // columns may be null.
        final HashMap<String, TableInfo.Column> _columnsVtbookmarks = new HashMap<String, TableInfo.Column>(6);
        _columnsVtbookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVtbookmarks.put("vtbook_id", new TableInfo.Column("vtbook_id", "INTEGER", true, 0));
        _columnsVtbookmarks.put("chapter_title", new TableInfo.Column("chapter_title", "TEXT", true, 0));
        _columnsVtbookmarks.put("href", new TableInfo.Column("href", "TEXT", true, 0));
        _columnsVtbookmarks.put("chapter_page_index", new TableInfo.Column("chapter_page_index", "INTEGER", true, 0));
        _columnsVtbookmarks.put("sub_page_index", new TableInfo.Column("sub_page_index", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVtbookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVtbookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVtbookmarks = new TableInfo("vtbookmarks", _columnsVtbookmarks, _foreignKeysVtbookmarks, _indicesVtbookmarks);
        // Same read-and-compare step as vtbooks, repeated for each table in turn. The first
        // mismatch throws, so later tables are not checked.
        final TableInfo _existingVtbookmarks = TableInfo.read(_db, "vtbookmarks");
        if (! _infoVtbookmarks.equals(_existingVtbookmarks)) {
          throw new IllegalStateException("Migration didn't properly handle vtbookmarks(com.elvevel.vtreader.core.model.VTBookmark).\n"
                  + " Expected:\n" + _infoVtbookmarks + "\n"
                  + " Found:\n" + _existingVtbookmarks);
        }
        // pdf_books: all six text columns are nullable and the two page counters are required
        // integers, matching the CREATE statement column for column.
        final HashMap<String, TableInfo.Column> _columnsPdfBooks = new HashMap<String, TableInfo.Column>(8);
        _columnsPdfBooks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPdfBooks.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsPdfBooks.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPdfBooks.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0));
        _columnsPdfBooks.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsPdfBooks.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsPdfBooks.put("current_page", new TableInfo.Column("current_page", "INTEGER", true, 0));
        _columnsPdfBooks.put("total_pages", new TableInfo.Column("total_pages", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfBooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfBooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfBooks = new TableInfo("pdf_books", _columnsPdfBooks, _foreignKeysPdfBooks, _indicesPdfBooks);
        final TableInfo _existingPdfBooks = TableInfo.read(_db, "pdf_books");
        if (! _infoPdfBooks.equals(_existingPdfBooks)) {
          throw new IllegalStateException("Migration didn't properly handle pdf_books(com.elvevel.vtreader.core.model.PdfBook).\n"
                  + " Expected:\n" + _infoPdfBooks + "\n"
                  + " Found:\n" + _existingPdfBooks);
        }
        // pdf_bookmarks: the two date columns are nullable INTEGERs. Changing their nullability
        // here without changing the CREATE statement makes new installs fail this check after an
        // upgrade.
        final HashMap<String, TableInfo.Column> _columnsPdfBookmarks = new HashMap<String, TableInfo.Column>(6);
        _columnsPdfBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPdfBookmarks.put("pdf_id", new TableInfo.Column("pdf_id", "INTEGER", true, 0));
        _columnsPdfBookmarks.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPdfBookmarks.put("page_index", new TableInfo.Column("page_index", "INTEGER", true, 0));
        _columnsPdfBookmarks.put("date_created", new TableInfo.Column("date_created", "INTEGER", false, 0));
        _columnsPdfBookmarks.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfBookmarks = new TableInfo("pdf_bookmarks", _columnsPdfBookmarks, _foreignKeysPdfBookmarks, _indicesPdfBookmarks);
        final TableInfo _existingPdfBookmarks = TableInfo.read(_db, "pdf_bookmarks");
        if (! _infoPdfBookmarks.equals(_existingPdfBookmarks)) {
          throw new IllegalStateException("Migration didn't properly handle pdf_bookmarks(com.elvevel.vtreader.core.model.PdfBookmark).\n"
                  + " Expected:\n" + _infoPdfBookmarks + "\n"
                  + " Found:\n" + _existingPdfBookmarks);
        }
        // highlights has twelve columns, and only date_created may be null. The map capacity of 12
        // matches that count.
        final HashMap<String, TableInfo.Column> _columnsHighlights = new HashMap<String, TableInfo.Column>(12);
        _columnsHighlights.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsHighlights.put("vtbook_id", new TableInfo.Column("vtbook_id", "INTEGER", true, 0));
        _columnsHighlights.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsHighlights.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsHighlights.put("chapter_index", new TableInfo.Column("chapter_index", "INTEGER", true, 0));
        _columnsHighlights.put("chapter_title", new TableInfo.Column("chapter_title", "TEXT", true, 0));
        _columnsHighlights.put("href", new TableInfo.Column("href", "TEXT", true, 0));
        _columnsHighlights.put("rangy_start", new TableInfo.Column("rangy_start", "INTEGER", true, 0));
        _columnsHighlights.put("rangy_end", new TableInfo.Column("rangy_end", "INTEGER", true, 0));
        _columnsHighlights.put("rangy", new TableInfo.Column("rangy", "TEXT", true, 0));
        _columnsHighlights.put("note", new TableInfo.Column("note", "TEXT", true, 0));
        _columnsHighlights.put("date_created", new TableInfo.Column("date_created", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHighlights = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHighlights = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHighlights = new TableInfo("highlights", _columnsHighlights, _foreignKeysHighlights, _indicesHighlights);
        final TableInfo _existingHighlights = TableInfo.read(_db, "highlights");
        if (! _infoHighlights.equals(_existingHighlights)) {
          throw new IllegalStateException("Migration didn't properly handle highlights(com.elvevel.vtreader.core.model.HighlightData).\n"
                  + " Expected:\n" + _infoHighlights + "\n"
                  + " Found:\n" + _existingHighlights);
        }
        // vtdrawings repeats the six vtbookmarks columns and adds two required file columns,
        // giving eight.
        final HashMap<String, TableInfo.Column> _columnsVtdrawings = new HashMap<String, TableInfo.Column>(8);
        _columnsVtdrawings.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVtdrawings.put("vtbook_id", new TableInfo.Column("vtbook_id", "INTEGER", true, 0));
        _columnsVtdrawings.put("chapter_title", new TableInfo.Column("chapter_title", "TEXT", true, 0));
        _columnsVtdrawings.put("href", new TableInfo.Column("href", "TEXT", true, 0));
        _columnsVtdrawings.put("chapter_page_index", new TableInfo.Column("chapter_page_index", "INTEGER", true, 0));
        _columnsVtdrawings.put("sub_page_index", new TableInfo.Column("sub_page_index", "INTEGER", true, 0));
        _columnsVtdrawings.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0));
        _columnsVtdrawings.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVtdrawings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVtdrawings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVtdrawings = new TableInfo("vtdrawings", _columnsVtdrawings, _foreignKeysVtdrawings, _indicesVtdrawings);
        final TableInfo _existingVtdrawings = TableInfo.read(_db, "vtdrawings");
        if (! _infoVtdrawings.equals(_existingVtdrawings)) {
          throw new IllegalStateException("Migration didn't properly handle vtdrawings(com.elvevel.vtreader.core.model.VTDrawing).\n"
                  + " Expected:\n" + _infoVtdrawings + "\n"
                  + " Found:\n" + _existingVtdrawings);
        }
      }
    }, "834848d097d98df0f73dd388f95c8769", "a25264759856571ed99b0642bb2734fe");
    // Uses the context and name from the Room configuration and wires in the callback above, which
    // is what triggers table creation, migration checks and open handling.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration chooses the SQLite helper implementation, so this class
    // does not depend on a specific one.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These six names are the tables whose changes are reported to observers. A table left out
    // here would not notify queries that watch it.
    return new InvalidationTracker(this, "vtbooks","vtbookmarks","pdf_books","pdf_bookmarks","highlights","vtdrawings");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread, because the deletes and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Runs all six deletes in one transaction, so either every table is emptied or, if any
      // statement fails, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `vtbooks`");
      _db.execSQL("DELETE FROM `vtbookmarks`");
      _db.execSQL("DELETE FROM `pdf_books`");
      _db.execSQL("DELETE FROM `pdf_bookmarks`");
      _db.execSQL("DELETE FROM `highlights`");
      _db.execSQL("DELETE FROM `vtdrawings`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs on success and on failure alike. Without setTransactionSuccessful it
      // rolls the deletes back, and the cleanup steps below still run.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file before compaction. The
      // returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller still holds an outer transaction,
      // compaction is skipped and the deletes stay committed or pending with that transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VTBookDao vtBookModel() {
    // Fast path that takes no lock once the DAO exists, which is every call after the first.
    if (_vTBookDao != null) {
      return _vTBookDao;
    } else {
      // The second null check under the lock stops two threads that both saw null from building
      // two separate DAO objects.
      synchronized(this) {
        if(_vTBookDao == null) {
          // The DAO receives this database, so all DAOs share one open helper and one invalidation
          // tracker.
          _vTBookDao = new VTBookDao_Impl(this);
        }
        return _vTBookDao;
      }
    }
  }

  @Override
  public VTBookmarkDao vtBookmarkModel() {
    // Same double-checked lazy creation as vtBookModel, for bookmarks.
    if (_vTBookmarkDao != null) {
      return _vTBookmarkDao;
    } else {
      synchronized(this) {
        if(_vTBookmarkDao == null) {
          _vTBookmarkDao = new VTBookmarkDao_Impl(this);
        }
        return _vTBookmarkDao;
      }
    }
  }

  @Override
  public VTHighlightDao vtHighlightModel() {
    // Same pattern for highlights. The lock is the database object itself, so it is shared with
    // the other getters.
    if (_vTHighlightDao != null) {
      return _vTHighlightDao;
    } else {
      synchronized(this) {
        if(_vTHighlightDao == null) {
          _vTHighlightDao = new VTHighlightDao_Impl(this);
        }
        return _vTHighlightDao;
      }
    }
  }

  @Override
  public PdfBookDao pdfBookModel() {
    // Same pattern for PDF books.
    if (_pdfBookDao != null) {
      return _pdfBookDao;
    } else {
      synchronized(this) {
        if(_pdfBookDao == null) {
          _pdfBookDao = new PdfBookDao_Impl(this);
        }
        return _pdfBookDao;
      }
    }
  }

  @Override
  public PdfBookmarkDao pdfBookmarkModel() {
    // Same pattern for PDF bookmarks.
    if (_pdfBookmarkDao != null) {
      return _pdfBookmarkDao;
    } else {
      synchronized(this) {
        if(_pdfBookmarkDao == null) {
          _pdfBookmarkDao = new PdfBookmarkDao_Impl(this);
        }
        return _pdfBookmarkDao;
      }
    }
  }

  @Override
  public VTDrawingDao vtDrawingModel() {
    // Same pattern for drawings. Once built, each getter returns the same instance for the life of
    // this database object.
    if (_vTDrawingDao != null) {
      return _vTDrawingDao;
    } else {
      synchronized(this) {
        if(_vTDrawingDao == null) {
          _vTDrawingDao = new VTDrawingDao_Impl(this);
        }
        return _vTDrawingDao;
      }
    }
  }
}
