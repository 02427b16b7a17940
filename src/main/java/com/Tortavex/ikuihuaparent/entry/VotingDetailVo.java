/*
 * Holds the full detail of one vote: its ID, title, type, end and add times, creator, URL, status
 * text, voted and not-voted counts as Strings, an int IsOver code, a list of VoteOptionVo choices
 * and a list of VoteSourceVo files. The two lists are stored and returned as the same instances,
 * without copying. Accessors are plain assignments and reads, and Java serialization of an
 * instance also serializes every option and source object in its lists.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class VotingDetailVo implements Serializable {

    /**
     *投票详情
     */
    private static final long serialVersionUID = 1L;

    private String VoteID;
    private String Title;
    private String Type;
    private String EndTime;
    private String AddTime;
    private String AddUser;
    private String TrueName;
    private String URL;
    /**
     * None and Done are kept as text, so any arithmetic on them, such as adding them for a total,
     * requires parsing first; nothing ties them to the size of Options.
     */
    private String None;
    private String Done;
    private String Status ;
    /**
     * Because IsOver is an int defaulting to 0, an object whose IsOver was never set reads as the
     * first code in the list beside it.
     */
    private int IsOver;//0:开，1：结束 2：会议，3：调查

    public int getIsOver() {
        return IsOver;
    }

    public void setIsOver(int isOver) {
        IsOver = isOver;
    }

    public List<VoteOptionVo> getOptions() {
        return Options;
    }
    public void setOptions(List<VoteOptionVo> options) {
        Options = options;
    }

    /**
     * Options is null until setOptions is called, and the list passed in is the one later
     * returned.
     */
    private List<VoteOptionVo> Options;

    public List<VoteSourceVo> getSourcefile() {
        return Sourcefile;
    }

    public void setSourcefile(List<VoteSourceVo> sourcefile) {
        Sourcefile = sourcefile;
    }

    /**
     * Sourcefile follows the same rule: null until set, and stored by reference.
     */
    private List<VoteSourceVo> Sourcefile;
    
    /*
     * 未投票人数
     */
    public String getNone() {
        return None;
    }
    public void setNone(String none) {
        None = none;
    }

    /*
     * 已投票人数
     */
    public String getDone() {
        return Done;
    }

    public void setDone(String done) {
        Done = done;
    }


    public String getVoteID() {
        return VoteID;
    }

    public void setVoteID(String voteID) {
        VoteID = voteID;
    }
    
    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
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

    public String getAddUser() {
        return AddUser;
    }

    public void setAddUser(String addUser) {
        AddUser = addUser;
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

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

}
