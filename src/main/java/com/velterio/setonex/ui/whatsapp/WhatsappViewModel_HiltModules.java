/*
 * Declares two Dagger modules that put WhatsappViewModel into maps keyed by its class: BindsModule
 * binds the instance as a ViewModel, while KeyModule records the same key with a true value to
 * mark it as present.
 */
package com.velterio.setonex.ui.whatsapp;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WhatsappViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @LazyClassKey(WhatsappViewModel.class)
    @Binds
    @IntoMap
    public abstract ViewModel binds(WhatsappViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @LazyClassKey(WhatsappViewModel.class)
    @Provides
    @IntoMap
    public static boolean provide() {
      return true;
    }
  }

  private WhatsappViewModel_HiltModules() {
  }
}
