/*
 * Lists five video states: Uploaded, Processing, Processed, Failed, Quarantined.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp.enums;

/**
 * VideoState
 */
public enum VideoState {
    Uploaded,
    Processing,
    Processed,
    Failed,
    Quarantined
}
