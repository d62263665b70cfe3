/*
 * Implements the assisted factory by forwarding each create call to CallEventUploadWorker_Factory.
 * The caller supplies only the context and WorkerParameters, and the delegate adds the repository
 * and preferences. The static methods wrap one implementation instance so it can be handed out as
 * a provider.
 */
package com.velterio.setonex.calldetection;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class CallEventUploadWorker_AssistedFactory_Impl implements CallEventUploadWorker_AssistedFactory {
  private final CallEventUploadWorker_Factory delegateFactory;

  CallEventUploadWorker_AssistedFactory_Impl(CallEventUploadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public CallEventUploadWorker create(Context appContext, WorkerParameters params) {
    // Each call builds a new worker, and the delegate reads its dependency providers again every
    // time.
    return delegateFactory.get(appContext, params);
  }

  public static Provider<CallEventUploadWorker_AssistedFactory> create(
      CallEventUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new CallEventUploadWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create but typed as Dagger's internal Provider, and each call wraps a fresh Impl
   * around the delegate.
   */
  public static dagger.internal.Provider<CallEventUploadWorker_AssistedFactory> createFactoryProvider(
      CallEventUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new CallEventUploadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
