package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * An OCR line of the index; none of it is read here.
 */
public class OcrInsight {
}
