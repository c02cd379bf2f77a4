/*
 * Creates PdfReaderRepository objects for Dagger from two providers, one for the VTBookDatabase
 * and one for an Android Context. get() delegates to provideInstance, which resolves both
 * providers and calls the constructor. create builds the same construction from providers, and
 * newPdfReaderRepository builds it from ready values.
 */
package com.elvevel.vtreader.core.repository;

import android.content.Context;

import com.elvevel.vtreader.core.db.VTBookDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PdfReaderRepository_Factory implements Factory<PdfReaderRepository> {
  private final Provider<VTBookDatabase> pdfBookDbProvider;

  private final Provider<Context> contextProvider;

  public PdfReaderRepository_Factory(Provider<VTBookDatabase> pdfBookDbProvider,
      Provider<Context> contextProvider) {
    this.pdfBookDbProvider = pdfBookDbProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PdfReaderRepository get() {
    return provideInstance(pdfBookDbProvider, contextProvider);
  }

  public static PdfReaderRepository provideInstance(
      Provider<VTBookDatabase> pdfBookDbProvider, Provider<Context> contextProvider) {
    // The database provider is resolved before the context provider, matching the constructor's
    // argument order, and a new repository is built on every call.
    return new PdfReaderRepository(pdfBookDbProvider.get(), contextProvider.get());
  }

  public static PdfReaderRepository_Factory create(Provider<VTBookDatabase> pdfBookDbProvider,
      Provider<Context> contextProvider) {
    return new PdfReaderRepository_Factory(pdfBookDbProvider, contextProvider);
  }

  public static PdfReaderRepository newPdfReaderRepository(VTBookDatabase pdfBookDb,
      Context context) {
    return new PdfReaderRepository(pdfBookDb, context);
  }
}
