/*
 * Names two privacy modes, Private and Public, as plain constants.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp.enums;

/**
 * PrivacyMode
 */
public enum PrivacyMode {

    Private,

    Public
}
