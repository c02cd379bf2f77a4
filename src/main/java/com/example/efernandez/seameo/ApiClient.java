package com.example.efernandez.seameo;

import android.content.Context;

import com.example.efernandez.seameo.Database.BookDatabase;
import com.example.efernandez.seameo.Interface.APIInterface;
import com.example.efernandez.seameo.Interface.BookDao;
import com.example.efernandez.seameo.Models.Book;
import com.example.efernandez.seameo.Models.BookList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the catalogue; its base URL is the app setting R.string.catalogue_base_url.
 */
public class ApiClient {

    public static APIInterface getApiInterface(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.catalogue_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIInterface.class);
    }

    /**
     * Replaces the Downloads tab's books with the catalogue, keeping the downloaded ones (shown is
     * the tab's current list); done runs on the main thread once the answer or failure is in.
     */
    public static void refreshCatalogue(Context context, final List<Book> shown, final Runnable done) {
        final BookDao bookDao = BookDatabase.getInstance(context).bookDao();
        getApiInterface(context).getList().enqueue(new Callback<BookList>() {
            @Override
            public void onResponse(Call<BookList> call, Response<BookList> response) {
                final BookList list = response.body();
                if (list != null && list.getBooks() != null) {
                    final Set<Integer> downloaded = new HashSet<>();
                    if (shown != null) {
                        for (Book book : shown) {
                            if (book.isDownloaded()) downloaded.add(book.getId());
                        }
                    }
                    BookDatabase.IO.execute(() -> {
                        bookDao.deleteAllNotDownloaded();
                        for (Book book : list.getBooks()) {
                            if (!downloaded.contains(book.getId())) bookDao.insert(book);
                        }
                    });
                }
                done.run();
            }

            @Override
            public void onFailure(Call<BookList> call, Throwable t) {
                t.printStackTrace();
                done.run();
            }
        });
    }
}
