/*
 * Pairs a WorkID with a SID, a TrueName and a Status, all Strings set and read through plain
 * accessors with no checks.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class WorkSubmitVo implements Serializable {

    private String SID;
    private String TrueName;
    /**
     * Status is free text here; no set of allowed values is enforced.
     */
    private String Status;
    private String WorkID;

    public String getSID() {
        return SID;
    }

    public void setSID(String sID) {
        SID = sID;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getWorkID() {
        return WorkID;
    }

    public void setWorkID(String workID) {
        WorkID = workID;
    }
}
