package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A frame pattern of the index; none of it is read here.
 */
public class FramePatternInsight {
}
