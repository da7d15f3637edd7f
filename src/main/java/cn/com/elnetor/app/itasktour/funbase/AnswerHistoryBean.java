/*
 * Mutable holder for one answer record, with a nested StoryChanges class for a list of related
 * entries; every method only reads or writes one field, with no checks or conversions. Reference
 * fields start as null and numeric fields as 0 until a setter runs, so callers must treat each as
 * possibly absent. The storyChanges list and the Date fields are stored and returned by reference,
 * so changes made through a returned object show up in this bean.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.util.Date;
import java.util.List;

public class AnswerHistoryBean {
    /**
     * Typed as Object, so any value fits; code that reads these three fields must check the type
     * before casting.
     */
    private Object activePlaceholder1;
    private Object activePlaceholder2;
    private Object activePlaceholder3;
    private String answerAvater;
    private String answerUserName;
    private int checkType;
    private String comment;
    private Date createBy;
    private Date createDate;
    /**
     * equipId is a long while the other ids are int, so only it can hold values above 2147483647.
     */
    private long equipId;
    /**
     * The int ids and counts range up to 2147483647; a larger value cannot be stored in these
     * fields.
     */
    private int id;
    private String locationTaskTitle;
    private int locationTasksId;
    private int mySummaryId;
    private int score;
    private int spendTime;
    private Date startTime;
    private String taskDesc;
    private int taskId;
    private String taskResult;
    private String taskTitle;
    private String taskType;
    private int teamId;
    private Date updateBy;
    private Date updateDate;
    private String userAnswer;
    private int userId;
    private String userName;
    /**
     * Null until setStoryChanges runs; a null list and an empty one are different states for
     * callers.
     */
    private List<StoryChanges> storyChanges;

    public List<StoryChanges> getStoryChanges() {
        return storyChanges;
    }

    public void setStoryChanges(List<StoryChanges> storyChanges) {
        this.storyChanges = storyChanges;
    }

    /**
     * A static nested class, so an instance needs no enclosing AnswerHistoryBean and can be built
     * on its own.
     */
    public static class StoryChanges {
        /**
         * chance, compoundId, finishLtId and id are Object-typed, so they may hold any value or
         * null, and readers must check the type before use.
         */
        private Object chance;
        private Object compoundId;
        /**
         * Held as a String, unlike the Date-typed createDate of the outer class; nothing here
         * parses or converts it.
         */
        private String createDate;
        /**
         * A long, the same type as the outer equipId field.
         */
        private long equipId;
        private Object finishLtId;
        private Object id;
        /**
         * Like the other int fields here, this is 0 when never set, and callers cannot tell that
         * apart from a real 0.
         */
        private int locationTaskId;
        private int nums;
        private int score;
        private String sid;
        private String storyId;
        private int tasklId;
        private int teamId;
        private int tripId;
        private int tripModelId;
        private int type;
        private String value;

        public Object getChance() {
            return chance;
        }

        public void setChance(Object chance) {
            this.chance = chance;
        }

        public Object getCompoundId() {
            return compoundId;
        }

        public void setCompoundId(Object compoundId) {
            this.compoundId = compoundId;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public long getEquipId() {
            return equipId;
        }

        public void setEquipId(long equipId) {
            this.equipId = equipId;
        }

        public Object getFinishLtId() {
            return finishLtId;
        }

        public void setFinishLtId(Object finishLtId) {
            this.finishLtId = finishLtId;
        }

        /**
         * Returns Object, unlike the int getId of the outer class, so the two ids cannot be
         * swapped without conversion.
         */
        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public int getLocationTaskId() {
            return locationTaskId;
        }

        public void setLocationTaskId(int locationTaskId) {
            this.locationTaskId = locationTaskId;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getStoryId() {
            return storyId;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        /**
         * Accessor names follow the field name tasklId exactly.
         */
        public int getTasklId() {
            return tasklId;
        }

        public void setTasklId(int tasklId) {
            this.tasklId = tasklId;
        }

        public int getTeamId() {
            return teamId;
        }

        public void setTeamId(int teamId) {
            this.teamId = teamId;
        }

        public int getTripId() {
            return tripId;
        }

        public void setTripId(int tripId) {
            this.tripId = tripId;
        }

        public int getTripModelId() {
            return tripModelId;
        }

        public void setTripModelId(int tripModelId) {
            this.tripModelId = tripModelId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Returns whatever was last passed to setActivePlaceholder1, or null if it was never called.
     */
    public Object getActivePlaceholder1() {
        return activePlaceholder1;
    }

    public Object getActivePlaceholder2() {
        return activePlaceholder2;
    }

    public Object getActivePlaceholder3() {
        return activePlaceholder3;
    }

    public String getAnswerAvater() {
        return answerAvater;
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public int getCheckType() {
        return checkType;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this bean's value.
     */
    public Date getCreateBy() {
        return createBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public long getEquipId() {
        return equipId;
    }

    /**
     * The outer id is an int and is 0 until set.
     */
    public int getId() {
        return id;
    }

    public String getLocationTaskTitle() {
        return locationTaskTitle;
    }

    public int getLocationTasksId() {
        return locationTasksId;
    }

    public int getMySummaryId() {
        return mySummaryId;
    }

    public int getScore() {
        return score;
    }

    public int getSpendTime() {
        return spendTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public String getTaskType() {
        return taskType;
    }

    public int getTeamId() {
        return teamId;
    }

    public Date getUpdateBy() {
        return updateBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters store the argument without validation, and null is accepted for every reference
     * type.
     */
    public void setActivePlaceholder1(Object activePlaceholder1) {
        this.activePlaceholder1 = activePlaceholder1;
    }

    public void setActivePlaceholder2(Object activePlaceholder2) {
        this.activePlaceholder2 = activePlaceholder2;
    }

    public void setActivePlaceholder3(Object activePlaceholder3) {
        this.activePlaceholder3 = activePlaceholder3;
    }

    public void setAnswerAvater(String answerAvater) {
        this.answerAvater = answerAvater;
    }

    public void setAnswerUserName(String answerUserName) {
        this.answerUserName = answerUserName;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreateBy(Date createBy) {
        this.createBy = createBy;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setEquipId(long equipId) {
        this.equipId = equipId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocationTaskTitle(String locationTaskTitle) {
        this.locationTaskTitle = locationTaskTitle;
    }

    public void setLocationTasksId(int locationTasksId) {
        this.locationTasksId = locationTasksId;
    }

    public void setMySummaryId(int mySummaryId) {
        this.mySummaryId = mySummaryId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSpendTime(int spendTime) {
        this.spendTime = spendTime;
    }

    /**
     * Stores the given Date reference; later changes to that Date also change this field.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskResult(String taskResult) {
        this.taskResult = taskResult;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setUpdateBy(Date updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Like the other setters, this overwrites the previous value and returns nothing.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
