/*
 * Holds one vote choice as three Strings, OptionID, Content and Agree, each behind a plain getter
 * and setter.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

public class VoteOptionVo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String OptionID;
    private String Content;
    /**
     * Agree stays a String with no numeric conversion in this class.
     */
    private String Agree;


    public String getOptionID() {
        return OptionID;
    }

    public void setOptionID(String optionID) {
        OptionID = optionID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAgree() {
        return Agree;
    }

    public void setAgree(String agree) {
        Agree = agree;
    }
}
