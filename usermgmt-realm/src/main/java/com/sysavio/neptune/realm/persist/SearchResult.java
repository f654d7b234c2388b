package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.List;

/**
 * A page of records and the count of all records that the search matched.
 */
public class SearchResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<T> records;
    private final long count;

    public SearchResult(List<T> records, long count) {
        this.records = records;
        this.count = count;
    }

    public List<T> getRecords() {
        return records;
    }

    public long getCount() {
        return count;
    }
}
