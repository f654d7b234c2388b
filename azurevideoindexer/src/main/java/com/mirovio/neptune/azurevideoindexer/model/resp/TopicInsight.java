package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A topic of the index; none of it is read here.
 */
public class TopicInsight {
}
