/*
 * Serializable holder for one activity entry: an ID, a time, a description and a URL, all kept as
 * strings with plain getters and setters.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;

/**
 * 活动内容
 * 
 */
public class ActivityVo implements Serializable {
	/**
	 * Fixed so Java serialization does not compute an ID from the class shape; compatible field
	 * additions then keep older serialized data readable.
	 */
	private static final long serialVersionUID = 1L;
	private String ActivityID;
    private String Time;
    private String ActivityDescription;
    private String URL;
    
	public String getActivityID() {
		return ActivityID;
	}
	public void setActivityID(String activityID) {
		ActivityID = activityID;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getActivityDescription() {
		return ActivityDescription;
	}
	public void setActivityDescription(String activityDescription) {
		ActivityDescription = activityDescription;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
    
    
}
