package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * Which page of a search to return: the first record (from 0) and at most how many records (0 for all).
 */
public class SearchMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int firstRecord;
    private final int maxRecords;

    public SearchMetadata(int firstRecord, int maxRecords) {
        this.firstRecord = firstRecord;
        this.maxRecords = maxRecords;
    }

    public int getFirstRecord() {
        return firstRecord;
    }

    public int getMaxRecords() {
        return maxRecords;
    }
}
