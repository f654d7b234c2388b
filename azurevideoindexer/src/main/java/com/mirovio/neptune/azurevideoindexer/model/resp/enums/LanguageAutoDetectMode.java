package com.mirovio.neptune.azurevideoindexer.model.resp.enums;

/**
 * LanguageAutoDetectMode
 */
public enum LanguageAutoDetectMode {

    /**
     * None the auto detect mode
     */
    None,

    /**
     * Single the auto detect mode
     */
    Single,

    /**
     * Multi the auto detect mode
     */
    Multi
}
