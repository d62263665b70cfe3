/*
 * Declares the assisted factory through which a FollowupDispatchWorker is built from a context and
 * worker parameters.
 */
package com.velterio.setonex.followup;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface FollowupDispatchWorker_AssistedFactory extends WorkerAssistedFactory<FollowupDispatchWorker> {
}
