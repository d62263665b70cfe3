/*
 * Builds PreviewMessageViewModel objects for Dagger from three providers: a TemplateRepository, a
 * SettingsRepository and a SavedStateHandle. The constructor and create only store the providers,
 * so nothing is resolved until get runs. Each get pulls one value from every provider and passes
 * them to newInstance, which calls the view model constructor with the same three arguments.
 */
package com.velterio.setonex.ui.preview;

import androidx.lifecycle.SavedStateHandle;

import com.velterio.setonex.data.repository.SettingsRepository;
import com.velterio.setonex.data.repository.TemplateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreviewMessageViewModel_Factory implements Factory<PreviewMessageViewModel> {
  private final Provider<TemplateRepository> templateRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public PreviewMessageViewModel_Factory(Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public PreviewMessageViewModel get() {
    // Arguments go in template, settings, saved-state order to match newInstance; each call builds
    // a new view model.
    return newInstance(templateRepositoryProvider.get(), settingsRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static PreviewMessageViewModel_Factory create(
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new PreviewMessageViewModel_Factory(templateRepositoryProvider, settingsRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Static, so callers that already hold the three values can skip the providers.
   */
  public static PreviewMessageViewModel newInstance(TemplateRepository templateRepository,
      SettingsRepository settingsRepository, SavedStateHandle savedStateHandle) {
    return new PreviewMessageViewModel(templateRepository, settingsRepository, savedStateHandle);
  }
}
