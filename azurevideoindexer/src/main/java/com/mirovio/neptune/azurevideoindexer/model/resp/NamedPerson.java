package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A named person of the index; none of it is read here.
 */
public class NamedPerson {
}
