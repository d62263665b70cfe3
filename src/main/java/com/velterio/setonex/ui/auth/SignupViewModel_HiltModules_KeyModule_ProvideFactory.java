/*
 * Exposes SignupViewModel_HiltModules.KeyModule.provide as a Boolean factory whose get always
 * returns true. create returns a single shared instance held by a nested class, which is only
 * built on first access. Both get and the static provide forward to KeyModule.
 */
package com.velterio.setonex.ui.auth;

import dagger.internal.Factory;

public final class SignupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SignupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SignupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SignupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SignupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
