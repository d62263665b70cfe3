/*
 * Declares the assisted factory type that Hilt's worker map uses to build CallEventUploadWorker
 * instances.
 */
package com.velterio.setonex.calldetection;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface CallEventUploadWorker_AssistedFactory extends WorkerAssistedFactory<CallEventUploadWorker> {
}
