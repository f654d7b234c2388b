package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A sentiment of the index; none of it is read here.
 */
public class SentimentInsight {
}
