/*
 * Builds FollowupDispatchWorker objects by joining the context and WorkerParameters passed to get
 * with a FollowupRepository fetched from the provider. Because get needs two values from its
 * caller, this class offers a two-argument get rather than implementing the no-argument Factory.
 * newInstance does the construction alone when the repository is already resolved.
 */
package com.velterio.setonex.followup;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.velterio.setonex.data.repository.FollowupRepository;

import javax.inject.Provider;

public final class FollowupDispatchWorker_Factory {
  private final Provider<FollowupRepository> followupRepositoryProvider;

  public FollowupDispatchWorker_Factory(Provider<FollowupRepository> followupRepositoryProvider) {
    this.followupRepositoryProvider = followupRepositoryProvider;
  }

  public FollowupDispatchWorker get(Context appContext, WorkerParameters workerParams) {
    // The repository provider is asked on every call, so whether workers share one repository
    // depends on that provider's scope.
    return newInstance(appContext, workerParams, followupRepositoryProvider.get());
  }

  public static FollowupDispatchWorker_Factory create(
      Provider<FollowupRepository> followupRepositoryProvider) {
    return new FollowupDispatchWorker_Factory(followupRepositoryProvider);
  }

  public static FollowupDispatchWorker newInstance(Context appContext,
      WorkerParameters workerParams, FollowupRepository followupRepository) {
    return new FollowupDispatchWorker(appContext, workerParams, followupRepository);
  }
}
