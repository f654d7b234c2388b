package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A visual moderation result of the index; none of it is read here.
 */
public class VisualContentModerationInsight {
}
