package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * An emotion of the index; none of it is read here.
 */
public class EmotionInsight {
}
