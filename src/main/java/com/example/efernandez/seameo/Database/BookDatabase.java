package com.example.efernandez.seameo.Database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.efernandez.seameo.Interface.BookDao;
import com.example.efernandez.seameo.Models.Book;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's Room database of books. Writes go through IO, one at a time, off the main thread.
 */
@Database(entities = {Book.class}, version = 1, exportSchema = false)
public abstract class BookDatabase extends RoomDatabase {
    // One thread runs the queued database writes in the order they were submitted, so a later
    // write to a row never overtakes an earlier one.
    public static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private static BookDatabase instance;
    private static Context owner;

    public abstract BookDao bookDao();

    /**
     * One database per Application object.
     */
    public static synchronized BookDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt only when called with a different Application object than the instance was built
        // for; otherwise every caller gets the same instance.
        if (instance == null || owner != app) {
            instance = Room.databaseBuilder(app, BookDatabase.class, "seameo_books.db").build();
            owner = app;
        }
        return instance;
    }
}
