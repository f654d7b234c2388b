package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A speaker of the index; none of it is read here.
 */
public class SpeakerInsight {
}
