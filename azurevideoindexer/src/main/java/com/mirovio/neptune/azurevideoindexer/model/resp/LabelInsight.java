package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A label of the index; none of it is read here.
 */
public class LabelInsight {
}
