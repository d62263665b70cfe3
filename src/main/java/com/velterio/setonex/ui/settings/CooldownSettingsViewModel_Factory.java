/*
 * Creates CooldownSettingsViewModel objects for Dagger from a SettingsRepository provider. The
 * constructor and create only store that provider, and get resolves a repository on each call
 * before newInstance invokes the view model constructor.
 */
package com.velterio.setonex.ui.settings;

import com.velterio.setonex.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CooldownSettingsViewModel_Factory implements Factory<CooldownSettingsViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public CooldownSettingsViewModel_Factory(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public CooldownSettingsViewModel get() {
    // A fresh view model per call; whether the repository instance is shared depends on the
    // provider's scope.
    return newInstance(settingsRepositoryProvider.get());
  }

  public static CooldownSettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new CooldownSettingsViewModel_Factory(settingsRepositoryProvider);
  }

  public static CooldownSettingsViewModel newInstance(SettingsRepository settingsRepository) {
    return new CooldownSettingsViewModel(settingsRepository);
  }
}
