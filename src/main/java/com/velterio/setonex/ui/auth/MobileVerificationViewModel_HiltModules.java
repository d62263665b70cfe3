/*
 * Registers MobileVerificationViewModel under one class key in two maps. BindsModule binds that
 * key to the view model, typed as ViewModel, and KeyModule binds it to the constant true. Both
 * modules use LazyClassKey with the same class, so the two entries line up key for key.
 */
package com.velterio.setonex.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MobileVerificationViewModel_HiltModules {
  private MobileVerificationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MobileVerificationViewModel.class)
    public abstract ViewModel binds(MobileVerificationViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MobileVerificationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
