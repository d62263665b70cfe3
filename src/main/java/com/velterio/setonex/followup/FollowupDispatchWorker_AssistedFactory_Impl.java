/*
 * Implements the worker's assisted factory by forwarding each create call, with its context and
 * WorkerParameters, to FollowupDispatchWorker_Factory, which adds the repository. Both static
 * methods wrap one new instance in InstanceFactory, so every lookup through the returned provider
 * yields that same object. The two methods differ only in which Provider type they return.
 */
package com.velterio.setonex.followup;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class FollowupDispatchWorker_AssistedFactory_Impl implements FollowupDispatchWorker_AssistedFactory {
  private final FollowupDispatchWorker_Factory delegateFactory;

  FollowupDispatchWorker_AssistedFactory_Impl(FollowupDispatchWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FollowupDispatchWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<FollowupDispatchWorker_AssistedFactory> create(
      FollowupDispatchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FollowupDispatchWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<FollowupDispatchWorker_AssistedFactory> createFactoryProvider(
      FollowupDispatchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FollowupDispatchWorker_AssistedFactory_Impl(delegateFactory));
  }
}
