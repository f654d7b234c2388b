package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A named location of the index; none of it is read here.
 */
public class NamedLocation {
}
