package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A brand of the index; none of it is read here.
 */
public class BrandInsight {
}
