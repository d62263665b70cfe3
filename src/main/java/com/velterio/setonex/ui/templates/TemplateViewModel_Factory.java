/*
 * Creates TemplateViewModel objects for Dagger from a TemplateRepository provider and a
 * MediaRepository provider. The constructor and create just store both providers. get resolves one
 * value from each and passes them, template repository first, to newInstance, which calls the view
 * model constructor.
 */
package com.velterio.setonex.ui.templates;

import com.velterio.setonex.data.repository.MediaRepository;
import com.velterio.setonex.data.repository.TemplateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TemplateViewModel_Factory implements Factory<TemplateViewModel> {
  private final Provider<TemplateRepository> templateRepositoryProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  public TemplateViewModel_Factory(Provider<TemplateRepository> templateRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    this.templateRepositoryProvider = templateRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
  }

  @Override
  public TemplateViewModel get() {
    // Both providers are queried on every call, so each call yields a new view model.
    return newInstance(templateRepositoryProvider.get(), mediaRepositoryProvider.get());
  }

  public static TemplateViewModel_Factory create(
      Provider<TemplateRepository> templateRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    return new TemplateViewModel_Factory(templateRepositoryProvider, mediaRepositoryProvider);
  }

  /**
   * Callable directly when both repositories are already at hand.
   */
  public static TemplateViewModel newInstance(TemplateRepository templateRepository,
      MediaRepository mediaRepository) {
    return new TemplateViewModel(templateRepository, mediaRepository);
  }
}
