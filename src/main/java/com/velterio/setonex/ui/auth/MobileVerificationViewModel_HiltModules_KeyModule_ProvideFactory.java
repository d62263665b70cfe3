/*
 * Wraps MobileVerificationViewModel_HiltModules.KeyModule.provide as a Boolean factory, so get
 * always returns true. create hands back one shared instance from a nested holder class, which is
 * only built on first access. Both get and the static provide delegate to KeyModule.
 */
package com.velterio.setonex.ui.auth;

import dagger.internal.Factory;

public final class MobileVerificationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MobileVerificationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MobileVerificationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MobileVerificationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MobileVerificationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
