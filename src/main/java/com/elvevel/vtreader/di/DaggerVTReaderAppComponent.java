/*
 * Wires the reader app's object graph. A builder takes the application, and initialize links a
 * chain of providers from the application through the database, preferences, repository and book
 * manager up to one shared view-model factory. inject then gives the application a dispatcher that
 * maps each of four activity classes to a builder for that activity's own injector. Each activity
 * injector in turn dispatches to per-fragment injectors, and every activity and fragment injection
 * sets the same view-model factory taken from the root. setApplication must be called before
 * build, and in initialize each field must be assigned before any provider that takes it is
 * created.
 */
package com.elvevel.vtreader.di;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elvevel.vtreader.VTReaderApp;
import com.elvevel.vtreader.VTReaderApp_MembersInjector;
import com.elvevel.vtreader.activity.BlankActivity;
import com.elvevel.vtreader.activity.BlankActivity_MembersInjector;
import com.elvevel.vtreader.activity.ReaderActivity;
import com.elvevel.vtreader.activity.ReaderActivity_MembersInjector;
import com.elvevel.vtreader.activity.ReaderFragment;
import com.elvevel.vtreader.activity.ReaderFragment_MembersInjector;
import com.elvevel.vtreader.core.PdfViewModel;
import com.elvevel.vtreader.core.PdfViewModel_Factory;
import com.elvevel.vtreader.core.ReaderViewModel;
import com.elvevel.vtreader.core.ReaderViewModel_Factory;
import com.elvevel.vtreader.core.db.VTBookDatabase;
import com.elvevel.vtreader.core.di.FactoryViewModel;
import com.elvevel.vtreader.core.di.FactoryViewModel_Factory;
import com.elvevel.vtreader.core.di.TocTabViewModel;
import com.elvevel.vtreader.core.di.TocTabViewModel_Factory;
import com.elvevel.vtreader.core.manager.PreferenceManager;
import com.elvevel.vtreader.core.repository.PdfReaderRepository_Factory;
import com.elvevel.vtreader.core.repository.ReaderRepository;
import com.elvevel.vtreader.core.util.BookManager;
import com.elvevel.vtreader.core.view.reader.PageFragment;
import com.elvevel.vtreader.core.view.reader.PageFragment_MembersInjector;
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity;
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity_MembersInjector;
import com.elvevel.vtreader.pdf.PdfActivity;
import com.elvevel.vtreader.pdf.PdfActivity_MembersInjector;
import com.elvevel.vtreader.pdf.PdfBookmarksDialog;
import com.elvevel.vtreader.pdf.PdfBookmarksDialog_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import org.readium.r2_streamer.server.EpubServer;

/**
 * Reached only through builder(), since the constructor is private and build is the only caller.
 */
public final class DaggerVTReaderAppComponent implements VTReaderAppComponent {
  /**
   * Unscoped, so each get() asks the module for the context again from the application provider.
   * Its declared type is the concrete factory rather than Provider.
   */
  private VTReaderCoreModule_ProvideContextFactory provideContextProvider;

  /**
   * Maps each ViewModel class to the provider that builds it. It has three entries, set in
   * initialize, and is the only input handed to FactoryViewModel.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Wrapped in DoubleCheck, so every injected activity and fragment receives the same
   * FactoryViewModel instance.
   */
  private Provider<FactoryViewModel> factoryViewModelProvider;

  /**
   * Cached: built from the context provider once, on the first get(), then reused.
   */
  private Provider<PreferenceManager> providePreferenceManagerProvider;

  /**
   * Holds the VTReaderApp given to the builder; every get() returns that same object.
   */
  private Provider<VTReaderApp> setApplicationProvider;

  /**
   * Cached database built from the application. Both the book repository and the PDF repository
   * are given this one provider.
   */
  private Provider<VTBookDatabase> provideVtDatabaseProvider;

  /**
   * Cached repository built from the database and the preference manager. It is shared by the book
   * manager, ReaderViewModel and TocTabViewModel.
   */
  private Provider<ReaderRepository> provideRepositoryProvider;

  /**
   * Cached server, built by the module with no other dependency.
   */
  private Provider<EpubServer> provideEpubServerProvider;

  /**
   * Cached; built from the EPUB server and the repository.
   */
  private Provider<BookManager> provideBookManagerProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() goes back to the factory instead of reusing a stored
   * instance.
   */
  private PdfReaderRepository_Factory pdfReaderRepositoryProvider;

  /**
   * This field and the next two view-model factories are uncached. They are reached only through
   * the view-model map.
   */
  private ReaderViewModel_Factory readerViewModelProvider;

  private TocTabViewModel_Factory tocTabViewModelProvider;

  private PdfViewModel_Factory pdfViewModelProvider;

  /**
   * Each get() returns a new builder for ReaderActivity's injector. The next three fields follow
   * the same pattern, one for each activity class in the activity map.
   */
  private Provider<ReaderActivityModule_ContributeReaderActivityInjector.ReaderActivitySubcomponent.Builder>
      readerActivitySubcomponentBuilderProvider;

  private Provider<ReaderActivityModule_ContributeTabActivityInjector.TabActivitySubcomponent.Builder>
      tabActivitySubcomponentBuilderProvider;

  private Provider<ReaderActivityModule_ContributePdfActivityInjector.PdfActivitySubcomponent.Builder>
      pdfActivitySubcomponentBuilderProvider;

  private Provider<ReaderActivityModule_ContributeBlankActivityInjector.BlankActivitySubcomponent.Builder>
      blankActivitySubcomponentBuilderProvider;

  /**
   * initialize runs here, so every field is set before the component reaches any caller.
   */
  private DaggerVTReaderAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for callers, who must call setApplication on the returned builder before build.
   */
  public static VTReaderAppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a fresh four-entry map from activity class to the provider of that activity's injector
   * builder on each call. It reads the fields at call time, so it only works after initialize. The
   * raw Provider casts are needed because the fields name concrete subcomponent builder types,
   * while the map's value type is Provider of AndroidInjector.Factory, and Java generics are
   * invariant.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    return MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(
            4)
        .put(ReaderActivity.class, (Provider) readerActivitySubcomponentBuilderProvider)
        .put(TabActivity.class, (Provider) tabActivitySubcomponentBuilderProvider)
        .put(PdfActivity.class, (Provider) pdfActivitySubcomponentBuilderProvider)
        .put(BlankActivity.class, (Provider) blankActivitySubcomponentBuilderProvider)
        .build();
  }

  /**
   * A new dispatcher is made on each call. It looks up the injected activity's class in the map;
   * an activity class with no entry makes its inject call throw IllegalArgumentException.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  /**
   * Assigns fields in dependency order, because each create call receives the field's current
   * value. A provider created before the one it depends on would capture null instead; for
   * example, moving the database line above setApplicationProvider would hand the database factory
   * a null application provider. The four anonymous builder providers at the top depend on
   * nothing.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Anonymous provider returning a fresh ReaderActivitySubcomponentBuilder on every get(), so
    // each ReaderActivity injection works on its own builder and seed instance.
    this.readerActivitySubcomponentBuilderProvider =
        new Provider<ReaderActivityModule_ContributeReaderActivityInjector.ReaderActivitySubcomponent.Builder>() {
          @Override
          public ReaderActivityModule_ContributeReaderActivityInjector.ReaderActivitySubcomponent.Builder get() {
            return new ReaderActivitySubcomponentBuilder();
          }
        };
    this.tabActivitySubcomponentBuilderProvider =
        new Provider<ReaderActivityModule_ContributeTabActivityInjector.TabActivitySubcomponent.Builder>() {
          @Override
          public ReaderActivityModule_ContributeTabActivityInjector.TabActivitySubcomponent.Builder get() {
            return new TabActivitySubcomponentBuilder();
          }
        };
    this.pdfActivitySubcomponentBuilderProvider =
        new Provider<ReaderActivityModule_ContributePdfActivityInjector.PdfActivitySubcomponent.Builder>() {
          @Override
          public ReaderActivityModule_ContributePdfActivityInjector.PdfActivitySubcomponent.Builder get() {
            return new PdfActivitySubcomponentBuilder();
          }
        };
    this.blankActivitySubcomponentBuilderProvider =
        new Provider<ReaderActivityModule_ContributeBlankActivityInjector.BlankActivitySubcomponent.Builder>() {
          @Override
          public ReaderActivityModule_ContributeBlankActivityInjector.BlankActivitySubcomponent.Builder get() {
            return new BlankActivitySubcomponentBuilder();
          }
        };
    // DoubleCheck memoizes the factory: the first get() builds the server, and later calls return
    // that same object.
    this.provideEpubServerProvider =
        DoubleCheck.provider(VTReaderCoreModule_ProvideEpubServerFactory.create(builder.vTReaderCoreModule));
    // InstanceFactory wraps the already checked, non-null application so it can go wherever a
    // Provider is required.
    this.setApplicationProvider = InstanceFactory.create(builder.setApplication);
    // builder.vTReaderCoreModule is non-null here because build fills it before it constructs the
    // component.
    this.provideVtDatabaseProvider =
        DoubleCheck.provider(
            VTReaderCoreModule_ProvideVtDatabaseFactory.create(
                builder.vTReaderCoreModule, setApplicationProvider));
    // Left uncached, so only this module method is asked again on each get(). Of the providers
    // built from it, the preference manager is cached but the PDF repository is not.
    this.provideContextProvider =
        VTReaderCoreModule_ProvideContextFactory.create(
            builder.vTReaderCoreModule, setApplicationProvider);
    // Needs provideContextProvider from the line above, which is why the context provider is
    // created first.
    this.providePreferenceManagerProvider =
        DoubleCheck.provider(
            VTReaderCoreModule_ProvidePreferenceManagerFactory.create(
                builder.vTReaderCoreModule, provideContextProvider));
    // Takes the database and preference-manager providers, both already assigned above.
    this.provideRepositoryProvider =
        DoubleCheck.provider(
            VTReaderCoreModule_ProvideRepositoryFactory.create(
                builder.vTReaderCoreModule, provideVtDatabaseProvider, providePreferenceManagerProvider));
    // Depends on the server and the repository; the server provider was created at the very start
    // of the chain.
    this.provideBookManagerProvider =
        DoubleCheck.provider(
            VTReaderCoreModule_ProvideBookManagerFactory.create(
                builder.vTReaderCoreModule, provideEpubServerProvider, provideRepositoryProvider));
    // Both providers given here are cached, so whatever this factory builds receives the one
    // BookManager and the one repository.
    this.readerViewModelProvider =
        ReaderViewModel_Factory.create(provideBookManagerProvider, provideRepositoryProvider);
    // TocTabViewModel needs only the shared repository.
    this.tocTabViewModelProvider = TocTabViewModel_Factory.create(provideRepositoryProvider);
    // Reuses the cached database but is itself uncached, and it is reached only through
    // pdfViewModelProvider.
    this.pdfReaderRepositoryProvider =
        PdfReaderRepository_Factory.create(provideVtDatabaseProvider, provideContextProvider);
    this.pdfViewModelProvider = PdfViewModel_Factory.create(pdfReaderRepositoryProvider);
    // Builds a provider of the view-model map, presized for three entries. Keys are ViewModel
    // classes and values are their factories, cast to raw Provider for the same generic reason as
    // the activity map.
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3)
            .put(ReaderViewModel.class, (Provider) readerViewModelProvider)
            .put(TocTabViewModel.class, (Provider) tocTabViewModelProvider)
            .put(PdfViewModel.class, (Provider) pdfViewModelProvider)
            .build();
    // Created last because it consumes the finished map. DoubleCheck keeps this one factory for
    // the component's whole lifetime.
    this.factoryViewModelProvider =
        DoubleCheck.provider(
            FactoryViewModel_Factory.create(
                (Provider)
                    mapOfClassOfAndProviderOfViewModelProvider));
  }

  /**
   * The application's only injected member is its activity injector.
   */
  @Override
  public void inject(VTReaderApp app) {
    injectVTReaderApp(app);
  }

  /**
   * Sets VTReaderApp's activity injector to a dispatcher built over the four-entry activity map,
   * and returns the instance it was given.
   */
  private VTReaderApp injectVTReaderApp(VTReaderApp instance) {
    VTReaderApp_MembersInjector.injectAndroidActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  /**
   * Collects the component's inputs. build supplies a default module and rejects a missing
   * application.
   */
  private static final class Builder implements VTReaderAppComponent.Builder {
    /**
     * Read by build and initialize. No method in this builder assigns it, so build always creates
     * a default module.
     */
    private VTReaderCoreModule vTReaderCoreModule;

    /**
     * Null until setApplication is called; build checks it.
     */
    private VTReaderApp setApplication;

    @Override
    public VTReaderAppComponent build() {
      // Nothing else assigns the module, so this branch always runs and creates a default
      // VTReaderCoreModule.
      if (vTReaderCoreModule == null) {
        this.vTReaderCoreModule = new VTReaderCoreModule();
      }
      // A missing application is fatal. The exception message is the class's canonical name
      // followed by " must be set".
      if (setApplication == null) {
        throw new IllegalStateException(VTReaderApp.class.getCanonicalName() + " must be set");
      }
      return new DaggerVTReaderAppComponent(this);
    }

    @Override
    public Builder setApplication(VTReaderApp application) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null application
      // fails here rather than later in build.
      this.setApplication = Preconditions.checkNotNull(application);
      return this;
    }
  }

  /**
   * seedInstance must receive the activity before build is called; otherwise build throws
   * IllegalStateException naming ReaderActivity.
   */
  private final class ReaderActivitySubcomponentBuilder
      extends ReaderActivityModule_ContributeReaderActivityInjector.ReaderActivitySubcomponent.Builder {
    /**
     * Null until seedInstance is called; only build reads it.
     */
    private ReaderActivity seedInstance;

    @Override
    public ReaderActivityModule_ContributeReaderActivityInjector.ReaderActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ReaderActivity.class.getCanonicalName() + " must be set");
      }
      return new ReaderActivitySubcomponentImpl(this);
    }

    /**
     * Rejects null with a NullPointerException through Preconditions.checkNotNull.
     */
    @Override
    public void seedInstance(ReaderActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Per-activity injector for ReaderActivity. As an inner class it reads the root's
   * factoryViewModelProvider. It owns builder providers for the two fragment types a
   * ReaderActivity can inject, so fragments of any other class fail in its dispatcher.
   */
  private final class ReaderActivitySubcomponentImpl
      implements ReaderActivityModule_ContributeReaderActivityInjector.ReaderActivitySubcomponent {
    /**
     * Each get() returns a new ReaderFragment builder defined inside this class.
     */
    private Provider<ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder>
        readerFragmentSubcomponentBuilderProvider;

    private Provider<ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder>
        pageFragmentSubcomponentBuilderProvider;

    /**
     * Calls initialize at once, so both fragment builder providers are set before inject can run.
     */
    @SuppressWarnings("unchecked")
    private ReaderActivitySubcomponentImpl(ReaderActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Two-entry map, ReaderFragment and PageFragment, rebuilt on each call from the current
     * fields.
     */
    private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
        getMapOfClassOfAndProviderOfFactoryOf() {
      return MapBuilder
          .<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
              newMapBuilder(2)
          .put(
              ReaderFragment.class,
              (Provider) readerFragmentSubcomponentBuilderProvider)
          .put(
              PageFragment.class,
              (Provider) pageFragmentSubcomponentBuilderProvider)
          .build();
    }

    /**
     * Creates a new dispatcher over that map on each call, so one is made every time a
     * ReaderActivity is injected.
     */
    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          getMapOfClassOfAndProviderOfFactoryOf());
    }

    @SuppressWarnings("unchecked")
    private void initialize(ReaderActivitySubcomponentBuilder builder) {
      // Stateless anonymous providers, so the order of these two assignments does not matter.
      this.readerFragmentSubcomponentBuilderProvider =
          new Provider<ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder>() {
            @Override
            public ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder get() {
              return new ReaderFragmentSubcomponentBuilder();
            }
          };
      this.pageFragmentSubcomponentBuilderProvider =
          new Provider<ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder>() {
            @Override
            public ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder get() {
              return new PageFragmentSubcomponentBuilder();
            }
          };
    }

    @Override
    public void inject(ReaderActivity activity) {
      injectReaderActivity(activity);
    }

    /**
     * Sets two members: a fragment dispatcher limited to this activity's map, then the shared
     * view-model factory. The cast to ViewModelProvider.Factory matches the type the member
     * injector takes.
     */
    private ReaderActivity injectReaderActivity(ReaderActivity instance) {
      ReaderActivity_MembersInjector.injectDispatchingAndroidFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      ReaderActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
      return instance;
    }

    /**
     * Same seed rule as the activity builders: build throws IllegalStateException until
     * seedInstance has received a non-null ReaderFragment.
     */
    private final class ReaderFragmentSubcomponentBuilder
        extends ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder {
      private ReaderFragment seedInstance;

      @Override
      public ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(ReaderFragment.class.getCanonicalName() + " must be set");
        }
        return new ReaderFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ReaderFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Keeps no state of its own: the constructor does not store the builder or the fragment seeded
     * into it. Injection only sets the shared view-model factory.
     */
    private final class ReaderFragmentSubcomponentImpl
        implements ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent {
      private ReaderFragmentSubcomponentImpl(ReaderFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(ReaderFragment fragment) {
        injectReaderFragment(fragment);
      }

      /**
       * The fragment's view-model factory is the root's single cached FactoryViewModel, so the
       * fragment and its host activity share it.
       */
      private ReaderFragment injectReaderFragment(ReaderFragment instance) {
        ReaderFragment_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }

    /**
     * PageFragment builder under the same rule: build throws IllegalStateException naming
     * PageFragment if no instance was seeded.
     */
    private final class PageFragmentSubcomponentBuilder
        extends ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder {
      private PageFragment seedInstance;

      @Override
      public ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(PageFragment.class.getCanonicalName() + " must be set");
        }
        return new PageFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(PageFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Injects only the shared view-model factory into a PageFragment.
     */
    private final class PageFragmentSubcomponentImpl
        implements ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent {
      private PageFragmentSubcomponentImpl(PageFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(PageFragment fragment) {
        injectPageFragment(fragment);
      }

      private PageFragment injectPageFragment(PageFragment instance) {
        PageFragment_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }
  }

  /**
   * TabActivity builder with the same checks, using TabActivity's name in the exception message.
   */
  private final class TabActivitySubcomponentBuilder
      extends ReaderActivityModule_ContributeTabActivityInjector.TabActivitySubcomponent.Builder {
    private TabActivity seedInstance;

    @Override
    public ReaderActivityModule_ContributeTabActivityInjector.TabActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(TabActivity.class.getCanonicalName() + " must be set");
      }
      return new TabActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(TabActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * TabActivity's injector has the same shape as ReaderActivity's: the same two fragment types,
   * each with its own nested builder and implementation classes, and the same shared view-model
   * factory.
   */
  private final class TabActivitySubcomponentImpl
      implements ReaderActivityModule_ContributeTabActivityInjector.TabActivitySubcomponent {
    private Provider<ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder>
        readerFragmentSubcomponentBuilderProvider;

    private Provider<ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder>
        pageFragmentSubcomponentBuilderProvider;

    @SuppressWarnings("unchecked")
    private TabActivitySubcomponentImpl(TabActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Has the same two keys as ReaderActivity's map; a fragment of any other class attached to a
     * TabActivity finds no entry here.
     */
    private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
        getMapOfClassOfAndProviderOfFactoryOf() {
      return MapBuilder
          .<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
              newMapBuilder(2)
          .put(
              ReaderFragment.class,
              (Provider) readerFragmentSubcomponentBuilderProvider)
          .put(
              PageFragment.class,
              (Provider) pageFragmentSubcomponentBuilderProvider)
          .build();
    }

    /**
     * A fresh dispatcher is built for each TabActivity injection.
     */
    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          getMapOfClassOfAndProviderOfFactoryOf());
    }

    /**
     * Both fragment builder providers are stateless anonymous classes, so their order here does
     * not matter.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final TabActivitySubcomponentBuilder builder) {
      this.readerFragmentSubcomponentBuilderProvider =
          new Provider<ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder>() {
            @Override
            public ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder get() {
              return new ReaderFragmentSubcomponentBuilder();
            }
          };
      this.pageFragmentSubcomponentBuilderProvider =
          new Provider<ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder>() {
            @Override
            public ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder get() {
              return new PageFragmentSubcomponentBuilder();
            }
          };
    }

    @Override
    public void inject(TabActivity activity) {
      injectTabActivity(activity);
    }

    /**
     * Same two steps as for ReaderActivity: the fragment dispatcher first, then the shared
     * view-model factory.
     */
    private TabActivity injectTabActivity(TabActivity instance) {
      TabActivity_MembersInjector.injectDispatchingAndroidFragmentInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      TabActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
      return instance;
    }

    /**
     * ReaderFragment builder nested in TabActivity's injector; the seed must be non-null before
     * build.
     */
    private final class ReaderFragmentSubcomponentBuilder
        extends ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder {
      private ReaderFragment seedInstance;

      @Override
      public ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(ReaderFragment.class.getCanonicalName() + " must be set");
        }
        return new ReaderFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ReaderFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Sets only the view-model factory on a ReaderFragment hosted by a TabActivity.
     */
    private final class ReaderFragmentSubcomponentImpl
        implements ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent {
      private ReaderFragmentSubcomponentImpl(ReaderFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(ReaderFragment fragment) {
        injectReaderFragment(fragment);
      }

      private ReaderFragment injectReaderFragment(ReaderFragment instance) {
        ReaderFragment_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }

    /**
     * PageFragment builder for TabActivity; build refuses to run without a seeded instance.
     */
    private final class PageFragmentSubcomponentBuilder
        extends ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder {
      private PageFragment seedInstance;

      @Override
      public ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(PageFragment.class.getCanonicalName() + " must be set");
        }
        return new PageFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(PageFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Injects only the shared factory into PageFragment.
     */
    private final class PageFragmentSubcomponentImpl
        implements ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent {
      private PageFragmentSubcomponentImpl(PageFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(PageFragment fragment) {
        injectPageFragment(fragment);
      }

      private PageFragment injectPageFragment(PageFragment instance) {
        PageFragment_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }
  }

  /**
   * PdfActivity builder: seedInstance stores the activity, and build throws IllegalStateException
   * naming PdfActivity if it was never set.
   */
  private final class PdfActivitySubcomponentBuilder
      extends ReaderActivityModule_ContributePdfActivityInjector.PdfActivitySubcomponent.Builder {
    private PdfActivity seedInstance;

    @Override
    public ReaderActivityModule_ContributePdfActivityInjector.PdfActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(PdfActivity.class.getCanonicalName() + " must be set");
      }
      return new PdfActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(PdfActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * PdfActivity's injector knows one fragment type, PdfBookmarksDialog, so its dispatcher rejects
   * ReaderFragment and PageFragment.
   */
  private final class PdfActivitySubcomponentImpl
      implements ReaderActivityModule_ContributePdfActivityInjector.PdfActivitySubcomponent {
    /**
     * Each get() returns a fresh bookmarks-dialog builder.
     */
    private Provider<PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder>
        pdfBookmarksDialogSubcomponentBuilderProvider;

    @SuppressWarnings("unchecked")
    private PdfActivitySubcomponentImpl(PdfActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * With a single entry, an immutable singletonMap stands in for MapBuilder; calling put or
     * remove on it throws UnsupportedOperationException. The raw cast again lets the builder
     * provider fit the factory-typed value.
     */
    private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
        getMapOfClassOfAndProviderOfFactoryOf() {
      return Collections
          .<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
              singletonMap(
                  PdfBookmarksDialog.class,
                  (Provider) pdfBookmarksDialogSubcomponentBuilderProvider);
    }

    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          getMapOfClassOfAndProviderOfFactoryOf());
    }

    /**
     * Only one builder provider to set, so there is no ordering concern.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final PdfActivitySubcomponentBuilder builder) {
      this.pdfBookmarksDialogSubcomponentBuilderProvider =
          new Provider<PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder>() {
            @Override
            public PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder get() {
              return new PdfBookmarksDialogSubcomponentBuilder();
            }
          };
    }

    @Override
    public void inject(PdfActivity activity) {
      injectPdfActivity(activity);
    }

    /**
     * Sets the fragment dispatcher, through a member-injector method named differently from the
     * other activities', and then the shared view-model factory.
     */
    private PdfActivity injectPdfActivity(PdfActivity instance) {
      PdfActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      PdfActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
      return instance;
    }

    /**
     * Dialog builder: seedInstance rejects null, and build rejects a builder that was never
     * seeded.
     */
    private final class PdfBookmarksDialogSubcomponentBuilder
        extends PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder {
      private PdfBookmarksDialog seedInstance;

      @Override
      public PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(
              PdfBookmarksDialog.class.getCanonicalName() + " must be set");
        }
        return new PdfBookmarksDialogSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(PdfBookmarksDialog instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Keeps nothing from its builder and sets only the view-model factory on the bookmarks dialog.
     */
    private final class PdfBookmarksDialogSubcomponentImpl
        implements PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent {
      private PdfBookmarksDialogSubcomponentImpl(PdfBookmarksDialogSubcomponentBuilder builder) {}

      @Override
      public void inject(PdfBookmarksDialog dialog) {
        injectPdfBookmarksDialog(dialog);
      }

      /**
       * The dialog receives the same FactoryViewModel instance as its PdfActivity.
       */
      private PdfBookmarksDialog injectPdfBookmarksDialog(PdfBookmarksDialog instance) {
        PdfBookmarksDialog_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }
  }

  /**
   * BlankActivity builder with the same seed-then-build rule and exception.
   */
  private final class BlankActivitySubcomponentBuilder
      extends ReaderActivityModule_ContributeBlankActivityInjector.BlankActivitySubcomponent.Builder {
    private BlankActivity seedInstance;

    @Override
    public ReaderActivityModule_ContributeBlankActivityInjector.BlankActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(BlankActivity.class.getCanonicalName() + " must be set");
      }
      return new BlankActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BlankActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * BlankActivity's injector has the widest fragment map, accepting ReaderFragment, PageFragment
   * and PdfBookmarksDialog, each through nested classes of its own.
   */
  private final class BlankActivitySubcomponentImpl
      implements ReaderActivityModule_ContributeBlankActivityInjector.BlankActivitySubcomponent {
    private Provider<ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder>
        readerFragmentSubcomponentBuilderProvider;

    private Provider<ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder>
        pageFragmentSubcomponentBuilderProvider;

    private Provider<PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder>
        pdfBookmarksDialogSubcomponentBuilderProvider;

    @SuppressWarnings("unchecked")
    private BlankActivitySubcomponentImpl(BlankActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
        getMapOfClassOfAndProviderOfFactoryOf() {
      // Three entries, the union of the ReaderActivity and PdfActivity maps, rebuilt on every
      // call.
      return MapBuilder
          .<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
              newMapBuilder(3)
          .put(ReaderFragment.class, (Provider) readerFragmentSubcomponentBuilderProvider)
          .put(PageFragment.class, (Provider) pageFragmentSubcomponentBuilderProvider)
          .put(
              PdfBookmarksDialog.class, (Provider) pdfBookmarksDialogSubcomponentBuilderProvider)
          .build();
    }

    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
          getMapOfClassOfAndProviderOfFactoryOf());
    }

    /**
     * Sets all three fragment builder providers; each get() on them makes a new builder.
     */
    @SuppressWarnings("unchecked")
    private void initialize(BlankActivitySubcomponentBuilder builder) {
      this.readerFragmentSubcomponentBuilderProvider =
          new Provider<ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder>() {
            @Override
            public ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder get() {
              return new ReaderFragmentSubcomponentBuilder();
            }
          };
      this.pageFragmentSubcomponentBuilderProvider =
          new Provider<ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder>() {
            @Override
            public ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder get() {
              return new PageFragmentSubcomponentBuilder();
            }
          };
      this.pdfBookmarksDialogSubcomponentBuilderProvider =
          new Provider<PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder>() {
            @Override
            public PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder get() {
              return new PdfBookmarksDialogSubcomponentBuilder();
            }
          };
    }

    @Override
    public void inject(BlankActivity activity) {
      injectBlankActivity(activity);
    }

    /**
     * Sets the fragment dispatcher over the three-entry map, then the shared view-model factory.
     */
    private BlankActivity injectBlankActivity(BlankActivity instance) {
      BlankActivity_MembersInjector.injectDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      BlankActivity_MembersInjector.injectViewModelFactory(
          instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
      return instance;
    }

    /**
     * ReaderFragment builder nested in BlankActivity's injector; requires a non-null seed before
     * build.
     */
    private final class ReaderFragmentSubcomponentBuilder
        extends ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent.Builder {
      private ReaderFragment seedInstance;

      @Override
      public ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(ReaderFragment.class.getCanonicalName() + " must be set");
        }
        return new ReaderFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(ReaderFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Sets only the shared view-model factory on the fragment.
     */
    private final class ReaderFragmentSubcomponentImpl
        implements ReaderFragmentModule_ContributeReaderFragment.ReaderFragmentSubcomponent {
      private ReaderFragmentSubcomponentImpl(ReaderFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(ReaderFragment fragment) {
        injectReaderFragment(fragment);
      }

      private ReaderFragment injectReaderFragment(ReaderFragment instance) {
        ReaderFragment_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }

    /**
     * PageFragment builder for BlankActivity; build throws IllegalStateException if nothing was
     * seeded.
     */
    private final class PageFragmentSubcomponentBuilder
        extends ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent.Builder {
      private PageFragment seedInstance;

      @Override
      public ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(PageFragment.class.getCanonicalName() + " must be set");
        }
        return new PageFragmentSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(PageFragment instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Injects only the shared view-model factory into PageFragment.
     */
    private final class PageFragmentSubcomponentImpl
        implements ReaderFragmentModule_ContributePageFragment.PageFragmentSubcomponent {
      private PageFragmentSubcomponentImpl(PageFragmentSubcomponentBuilder builder) {}

      @Override
      public void inject(PageFragment fragment) {
        injectPageFragment(fragment);
      }

      private PageFragment injectPageFragment(PageFragment instance) {
        PageFragment_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }

    /**
     * Bookmarks-dialog builder for BlankActivity, so the dialog can also be injected when hosted
     * there.
     */
    private final class PdfBookmarksDialogSubcomponentBuilder
        extends PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent.Builder {
      private PdfBookmarksDialog seedInstance;

      @Override
      public PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent build() {
        if (seedInstance == null) {
          throw new IllegalStateException(
              PdfBookmarksDialog.class.getCanonicalName() + " must be set");
        }
        return new PdfBookmarksDialogSubcomponentImpl(this);
      }

      @Override
      public void seedInstance(PdfBookmarksDialog instance) {
        this.seedInstance = Preconditions.checkNotNull(instance);
      }
    }

    /**
     * Keeps no state and sets only the view-model factory.
     */
    private final class PdfBookmarksDialogSubcomponentImpl
        implements PdfReaderFragmentModule_ContributePdfBookmarksFragment.PdfBookmarksDialogSubcomponent {
      private PdfBookmarksDialogSubcomponentImpl(PdfBookmarksDialogSubcomponentBuilder builder) {}

      @Override
      public void inject(PdfBookmarksDialog dialog) {
        injectPdfBookmarksDialog(dialog);
      }

      /**
       * The dialog gets the root's single cached FactoryViewModel, the same one its BlankActivity
       * received.
       */
      private PdfBookmarksDialog injectPdfBookmarksDialog(PdfBookmarksDialog instance) {
        PdfBookmarksDialog_MembersInjector.injectViewModelFactory(
            instance, (ViewModelProvider.Factory) factoryViewModelProvider.get());
        return instance;
      }
    }
  }
}
