/*
 * Supplies TemplateRepository objects whose only dependency is a SetonexApi taken from the
 * injected provider. get reads the provider and passes the api to newInstance, which calls the
 * constructor. create builds the factory itself.
 */
package com.velterio.setonex.data.repository;

import com.velterio.setonex.data.remote.SetonexApi;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class TemplateRepository_Factory implements Factory<TemplateRepository> {
  private final Provider<SetonexApi> apiProvider;

  public TemplateRepository_Factory(Provider<SetonexApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TemplateRepository get() {
    // The provider is read per call, and each call returns a new repository.
    return newInstance(apiProvider.get());
  }

  public static TemplateRepository_Factory create(Provider<SetonexApi> apiProvider) {
    return new TemplateRepository_Factory(apiProvider);
  }

  public static TemplateRepository newInstance(SetonexApi api) {
    return new TemplateRepository(api);
  }
}
