package com.mirovio.neptune.common.http;

/**
 * Title and work order of the request being served, passed on to calls made to the app host.
 */
public class TitleWorkOrderContext {

    private String titleId;
    private String workOrderId;
    private String parentWorkOrderId;
    private String parentId;

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(String workOrderId) {
        this.workOrderId = workOrderId;
    }

    public String getParentWorkOrderId() {
        return parentWorkOrderId;
    }

    public void setParentWorkOrderId(String parentWorkOrderId) {
        this.parentWorkOrderId = parentWorkOrderId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
