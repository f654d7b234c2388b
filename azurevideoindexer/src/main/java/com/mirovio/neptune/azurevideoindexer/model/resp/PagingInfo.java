package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * Paging state of a search reply; none of it is read here.
 */
public class PagingInfo {
}
