/*
 * Names three moderation states: OK, Explicit and Removed.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp.enums;

/**
 * ModerationState
 */
public enum ModerationState {

    OK,

    Explicit,

    Removed
}
