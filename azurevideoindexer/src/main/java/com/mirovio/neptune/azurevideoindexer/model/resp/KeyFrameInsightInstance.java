package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * One instance of a key frame; none of it is read here.
 */
public class KeyFrameInsightInstance {
}
