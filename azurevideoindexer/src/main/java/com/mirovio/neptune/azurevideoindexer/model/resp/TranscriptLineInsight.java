package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A transcript line of the index; none of it is read here.
 */
public class TranscriptLineInsight {
}
