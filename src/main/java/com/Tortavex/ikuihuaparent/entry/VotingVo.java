/*
 * Represents one row of a vote list: String fields for ID, title, times, creator, URL, counts and
 * flags, plus a local boolean isDelete. ID carries the xUtils @Id annotation, and equals and
 * hashCode both use ID alone, so lists, sets and maps treat two instances with the same ID as the
 * same vote whatever their other fields hold.
 */
package com.Tortavex.ikuihuaparent.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class VotingVo implements Serializable {

    /**
     *投票列表
     */
    private static final long serialVersionUID = 1L;
    @Id
    private String ID;
    private String Title;
    private String EndTime;
    private String AddTime;
    private String TrueName;
    private String URL;
    private String Done;
    private String None;
    private String IsEnd;
    private String CreateTimelog;
    private String IsSign;
	/**
	 * isDelete starts false and is a Java boolean, unlike the String flags around it.
	 */
	private boolean isDelete = false;
	
    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getDone() {
        return Done;
    }

    public void setDone(String done) {
        Done = done;
    }

    public String getNone() {
        return None;
    }

    public void setNone(String none) {
        None = none;
    }

    public String getIsEnd() {
        return IsEnd;
    }

    public void setIsEnd(String isEnd) {
        IsEnd = isEnd;
    }

    public String getCreateTimelog() {
        return CreateTimelog;
    }

    public void setCreateTimelog(String createTimelog) {
        CreateTimelog = createTimelog;
    }

    /**
     * Static accessor for the serialization version; it returns 1L.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	public String getIsSign() {
		return IsSign;
	}

	public void setIsSign(String isSign) {
		IsSign = isSign;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	/**
	 * Checks the type before identity, then compares only ID; for example, two objects with ID
	 * "12" but titles "A" and "B" are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof VotingVo)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		return ID.equals(((VotingVo) o).getID());
	}

	/**
	 * Hashes ID alone, with 0 for a null ID, matching equals so that equal objects land in the
	 * same hash bucket.
	 */
	@Override
	public int hashCode() {
		return ID == null ? 0 : ID.hashCode();
	}
}
