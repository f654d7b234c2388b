package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A keyword of the index; none of it is read here.
 */
public class KeywordInsight {
}
