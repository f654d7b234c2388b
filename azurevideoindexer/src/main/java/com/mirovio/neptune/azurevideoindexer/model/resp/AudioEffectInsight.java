package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * An audio effect of the index; none of it is read here.
 */
public class AudioEffectInsight {
}
