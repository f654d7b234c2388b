/*
 * Names three review states: None, InProgress and Completed.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp.enums;

/**
 * ReviewState
 */
public enum ReviewState {

    None,

    InProgress,

    Completed
}
