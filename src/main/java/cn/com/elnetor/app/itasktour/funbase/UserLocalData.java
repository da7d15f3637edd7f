/*
 * Holds one user's progress on a location task within a trip, and extends MessageBaseBean so the
 * record can travel as a system message. It offers three ways to fill the core fields: every value
 * at once, only the three ids with blank answer fields, or a database row that chains into the
 * full form and then adds the story, result and condition fields. Several accessor pairs read and
 * write the same field under two names, so a change through either one is seen by both.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.Date;

public class UserLocalData extends MessageBaseBean {

    /**
     * Values meant for the action field; no constructor or setter checks an action against them,
     * so any string is stored as given.
     */
    public static final String USER_LOCAL_DATA_ACTION_OPEN = "open";
    public static final String USER_LOCAL_DATA_ACTION_FINISH = "finish";
    public static final String USER_LOCAL_DATA_ACTION_IGNORE = "ignore";
    public static final String USER_LOCAL_DATA_ACTION_ERROR = "error";


    private Long tripid;
    private long locationtaskid;
    private long basetaskid;
    private String answeruser;
    private int score;
    private String action;
    private long teamid;
    private boolean isTripOver;
    private Date createtime;
    /**
     * Starts false in every constructor and changes only through setIsclue.
     */
    private  boolean isclue ;

    public UserLocalData(Long tripid, long locationtaskid, long basetaskid, String answeruser, int score, String action, long teamid,boolean isTripOver) {
        this.tripid = tripid;
        this.locationtaskid = locationtaskid;
        this.basetaskid = basetaskid;
        this.answeruser = answeruser;
        this.score = score;
        this.action = action;
        this.teamid = teamid;
        this.isTripOver = isTripOver;
    }


    /**
     * Leaves isTripOver false and the story fields null, while the answer user and action become
     * empty strings rather than null.
     */
    public UserLocalData(Long tripid, long locationtaskid, long basetaskid ) {
        this.tripid = tripid;
        this.locationtaskid = locationtaskid;
        this.basetaskid = basetaskid;
        this.answeruser = "";
        this.score = 0;
        this.action = "";
        this.teamid = 0;
    }

    /**
     * 读数据库记录用：各列依次对应。
     */
    public UserLocalData(Long tripid, long locationtaskid, long basetaskid, String answeruser, int score, String action, long teamid,
                         boolean isTripOver, String storyId, String type, boolean hasStory, String taskResult, java.util.List<Long> finishedCons) {
        // Chaining first sets the eight core fields exactly as the eight-argument constructor
        // does, so a row read back matches an object built directly; only then are the story and
        // result fields added.
        this(tripid, locationtaskid, basetaskid, answeruser, score, action, teamid, isTripOver);
        this.storyId = storyId;
        this.type = type;
        this.hasStory = hasStory;
        this.taskResult = taskResult;
        this.finishedCons = finishedCons;
    }

    /**
     * Every field keeps its Java default, so tripid is null and getTripId reports 0.
     */
    public UserLocalData() {
    }

    /**
     * Same value as getLocationtaskid, boxed as a Long.
     */
    public Long getLocationTaskesId() {
        return locationtaskid;
    }

    /**
     * The argument is unboxed into a primitive field, so it must not be null.
     */
    public void setLocationTaskesId(Long locationTaskesId) {
        this.locationtaskid = locationTaskesId;
    }

    /**
     * Always blank, like getMessage, and getNeedShow is always false, so this message carries no
     * display text of its own.
     */
    public String getTitle(){
        return "";
    }

    public  String getMessage(){
        return "";
    }

    public boolean getNeedShow(){
        return false;
    }

    /**
     * Same value as getBasetaskid; setTaskId and setBasetaskid both write basetaskid.
     */
    public Long getTaskId() {
        return basetaskid;
    }

    public void setTaskId(long taskId) {
        this.basetaskid = taskId;
    }

    public long getLocationtaskid() {
        return locationtaskid;
    }

    public void setLocationtaskid(long locationtaskid) {
        this.locationtaskid = locationtaskid;
    }

    public long getBasetaskid() {
        return basetaskid;
    }

    public String getAnsweruser() {
        return answeruser;
    }

    public void setAnsweruser(String answeruser) {
        this.answeruser = answeruser;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getTeamid() {
        return teamid;
    }

    public void setTeamid(long teamid) {
        this.teamid = teamid;
    }


    /**
     * Narrows teamid to int by keeping its low 32 bits, so a teamid of 5 gives 5, but 4294967301
     * also gives 5.
     */
    public int getMessageID(){
        return  (int) this.teamid;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public Long getTripid() {
        return tripid;
    }

    public void setTripid(Long tripid) {
        this.tripid = tripid;
    }

    public boolean getIsTripOver() {
        return isTripOver;
    }

    public void setIsTripOver(boolean isTripOver) {
        this.isTripOver = isTripOver;
    }

    public void setBasetaskid(long basetaskid) {
        this.basetaskid = basetaskid;
    }

    public void setIsclue(boolean isclue) {
        this.isclue = isclue;
    }

    public boolean getIsclue() {
        return isclue;
    }

    /** 任务完成后触发的剧情 */
    private String storyId;
    private boolean hasStory;
    /** 任务结果：FINISH、INGORE 等 */
    private String taskResult;
    private String type;
    /** 已完成的条件（任务 id） */
    private java.util.List<Long> finishedCons;

    @Override
    public int getFromType() {
        // Reported as a system message whatever the action or result holds.
        return SYSTEM_MESSAGE;
    }

    @Override
    public long getTripId() {
        // A missing trip id is mapped to 0 so that callers expecting a primitive get a number
        // instead of an unboxing error.
        return tripid == null ? 0 : tripid;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public boolean getHasStory() {
        return hasStory;
    }

    public void setHasStory(boolean hasStory) {
        this.hasStory = hasStory;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public java.util.List<Long> getFinishedCons() {
        return finishedCons;
    }

    public void setFinishedCons(java.util.List<Long> finishedCons) {
        this.finishedCons = finishedCons;
    }

    /** 答题人的头像和任务标题（同步答题结果时由消息带来，不存库） */
    private String avater;
    private String tasktitle;

    public String getAvater() {
        return avater;
    }

    public String getTasktitle() {
        return tasktitle;
    }
}
