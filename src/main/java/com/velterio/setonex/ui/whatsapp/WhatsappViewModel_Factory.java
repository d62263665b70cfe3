/*
 * Builds WhatsappViewModel instances for Dagger: the factory keeps a repository provider, and each
 * get call asks that provider for a repository and passes it through newInstance to the view model
 * constructor.
 */
package com.velterio.setonex.ui.whatsapp;

import com.velterio.setonex.data.repository.WhatsappRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WhatsappViewModel_Factory implements Factory<WhatsappViewModel> {
  private final Provider<WhatsappRepository> whatsappRepositoryProvider;

  public WhatsappViewModel_Factory(Provider<WhatsappRepository> whatsappRepositoryProvider) {
    this.whatsappRepositoryProvider = whatsappRepositoryProvider;
  }

  @Override
  public WhatsappViewModel get() {
    // A repository is requested anew on every call, so whether instances share one depends on the
    // provider's own scope.
    return newInstance(whatsappRepositoryProvider.get());
  }

  public static WhatsappViewModel_Factory create(
      Provider<WhatsappRepository> whatsappRepositoryProvider) {
    return new WhatsappViewModel_Factory(whatsappRepositoryProvider);
  }

  public static WhatsappViewModel newInstance(WhatsappRepository whatsappRepository) {
    return new WhatsappViewModel(whatsappRepository);
  }
}
