/*
 * Holds the data for one task (question, answer and selection JSON, position, AR and aside
 * settings, progress status) and moves it between Android components as a Parcelable. isUnLock
 * collects the ids of finished or ignored tasks from a list and tests a precondition expression
 * through isTaskUnlock and hasTaskFinish, then moves status toward UNLOCK through resetStatus.
 * checkAnswer scores input against the map that getTaskAnswers lazily parses from the answer JSON.
 * getSelectionList, getAsideInfos and getAsideAfterInfos likewise decode JSON text kept in fields.
 * writeToParcel and the Parcel constructor must keep one field order, and equality and hashing use
 * id alone.
 */
package cn.com.elnetor.app.itasktour.funbase;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskBean implements Parcelable {

    /**
     * Progress state, compared case-insensitively against UNLOCK, LOCK, T_FINISH and IGNORE by
     * isUnLock, resetStatus and needAnswer; resetStatus treats a null or empty value like LOCK.
     */
    public String status;
    public static final String UNLOCK = "unlock";
    public static final String LOCK = "locked";
    public static final String T_FINISH = "finish";
    public static final String IGNORE = "ingore";
    public static final String ERROR = "error";
    public static final String OVERANSWER = "overswer";

    public Long localId;

    public Date createDate;
    public String createBy;
    public Date updateDate;//更新时间
    public String updateBy;

    public double laititude;
    public double longtitude;

    public long ltupdateDate;//定位任务更新时间
    public long opentime;

    public Long id;
    public String type;

    public String question;//问题
    public String answer;//参考答案
    public String selection;
    /**
     * Cache that only getSelectionList fills; writeToParcel sends it as it stands, so the parcel
     * holds a null list unless getSelectionList ran first.
     */
    private List<String> selectionList;
    public String qaSelection;
    public int seq;
    public String img;
    public int latticeType;
    public String preCondition;//前置条件taskId
    public String challengeMode;
    public String description;
    public String scanImg;
    public String androidARScanResult;//AR识别后显示的模型文件
    public String unityMode;
    public String megaAppId;
    public String megaTargetMapid;
    public String megaBundleAndroidUrl;
    public String megaModelName;
    public int topScore;//最大积分
    public int score;//积分
    public int question_type;//题目类型
    public int lifeTime;//限时（秒）
    public int signDistance;//签到距离
    public List<String> user_answers;//正确答案
    public int answer_result_status;//回答结果，1 为答对

    /**
     * Built lazily by getTaskAnswers from the qaList in answer and keyed by exact answer text;
     * once built it is never rebuilt, so a later setAnswer does not change it.
     */
    private Map<String,Integer> taskAnswers;//回答选项和积分

    /**
     * JSON array text that getAsideInfos decodes, turning each element into an AsideInfo through
     * Gson.
     */
    private String asideInfo;//旁白信息

    /**
     * Decoded by getAsideAfterInfos; when empty, that method falls back to success_desc and the
     * after-answer aside fields.
     */
    private String asideAfterInfo;//回答后的旁白信息

    private String storyInfo;//剧情信息


    public boolean isPreTask;
    public boolean canIgnore;
    public boolean isLock = false;
    public boolean end;

    public static final String NONCHALLENGE = "NONCHALLENGE";
    public static final String CHALLENGE = "CHALLENGE";
    public static final String TRIP_END = "trip-end";
    public static final String TRIP_FINISH = "trip-finish";
    public static final String LOCATION_TASK_MISS = "location_task_miss";
    public static final String TIPS = "TIPS";

    public String tips;

    private String success_desc; // 答对后的描述
    private String asideWord; // 旁白
    private String asideName; // 旁白的名字
    private String asideAvatar; // 旁白的头像
    private String voiceUrl;

    private String asideNameAfter; // 回答后旁白的名字
    private String asideAvatarAfter; // 回答后旁白的头像

    public long newArModelId;
    public String newArModelName;
    public String arModel;
    private String newARModel;
    /**
     * isUnLock treats 0 as having no precondition and unlocks at once.
     */
    public long myLocationTaskId;
    public String locationTaskTitle;

    public String signInTask;

    public int noSkipPlot;
    public String skipShowStoryId;

    /**
     * Values for type; checkAnswer sorts them into auto-correct, input-required and map-checked
     * kinds and returns null for the rest.
     */
    public static final String TASK_QUESTION_TYPE_QA = "QA";
    public static final String TASK_QUESTION_TYPE_QA_SELECTION = "SELECTIONQA";
    public static final String TASK_QUESTION_TYPE_SELECTION = "SELECTION";
    public static final String TASK_QUESTION_TYPE_AUDIO = "AUDIO";
    public static final String TASK_QUESTION_TYPE_VOICE = "VOICE";
    public static final String TASK_QUESTION_TYPE_SIGNIN = "SIGNIN";
    public static final String TASK_QUESTION_TYPE_VIDEO = "VIDEO";
    public static final String TASK_QUESTION_TYPE_AR = "AR";
    public static final String TASK_QUESTION_TYPE_AR_NEW = "NEWAR";
    public static final String TASK_QUESTION_TYPE_STAMP = "STAMP";
    public static final String TASK_QUESTION_TYPE_IB = "IB";
    public static final String TASK_QUESTION_TYPE_TAKEPIC = "PICTURE";
    public static final String TASK_QUESTION_TYPE_STORY = "STORY";
    public static final String TASK_QUESTION_TYPE_PHOTOHUNT = "PHOTOHUNT";
    public static final String TASK_QUESTION_TYPE_BURN = "BURN";
    public static final String TASK_QUESTION_TYPE_NUM_PWD = "NUMPWD";
    public static final String TASK_QUESTION_TYPE_ENDDING = "ENDDING";
    public static final String TASK_QUESTION_TYPE_QR = "QR";
    public static final String TASK_QUESTION_TYPE_DIFF = "DIFF";
    public static final String TASK_QUESTION_TYPE_OTHER = "OTHER";
    public static final String TASK_QUESTION_TYPE_TIPS = "TIPS";

    public String getAsideWord() {
        return asideWord;
    }

    public void setAsideWord(String asideWord) {
        this.asideWord = asideWord;
    }

    public String getAsideName() {
        return asideName;
    }

    public void setAsideName(String asideName) {
        this.asideName = asideName;
    }

    public String getAsideAvatar() {
        return asideAvatar;
    }

    public void setAsideAvatar(String asideAvatar) {
        this.asideAvatar = asideAvatar;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getAsideNameAfter() {
        return asideNameAfter;
    }

    public void setAsideNameAfter(String asideNameAfter) {
        this.asideNameAfter = asideNameAfter;
    }

    public String getAsideAvatarAfter() {
        return asideAvatarAfter;
    }

    public void setAsideAvatarAfter(String asideAvatarAfter) {
        this.asideAvatarAfter = asideAvatarAfter;
    }

    /**
     * Only id 5 gets topScore 3000; every other id keeps topScore 0, and type stays null.
     */
    public TaskBean(int id, String description) {
        this.id = (long) id;
        this.description = description;
        if (id == 5) {
            this.topScore = 3000;
        }
    }

    /**
     * With isUse true the id is -1. With false, this instance takes the same defaults as the
     * no-argument constructor.
     */
    public TaskBean(boolean isUse) {
        // With isUse true only id is set, so type, description and question stay null.
        if (isUse) {
            this.id = -1L;
        } else {
            this.id = 1L;
            this.description = "";
            this.isPreTask = false;
            this.question = "";
            this.type = "SELECTION";
        }
    }

    /**
     * Sets only id; every other field keeps its Java default, including a null type.
     */
    public TaskBean(long id) {
        this.id = id;
    }

    /**
     * Default task: id 1, empty description and question, type SELECTION.
     */
    public TaskBean() {
        this.id = 1L;
        this.description = "";
        this.isPreTask = false;
        this.question = "";
        this.type = "SELECTION";
    }

    /**
     * Copies each argument into the field of the same name. The argument order puts asideAvatar
     * before asideName and asideAvatarAfter before asideNameAfter, so callers must follow this
     * order rather than the field order. selectionList, taskAnswers and the fields read by parse
     * are not set here.
     */
    public TaskBean(String status, Long localId, Long id, String type, int seq, String img, int latticeType,
            String preCondition, String challengeMode, String description, int topScore, String question, String answer,
            String selection, String qaSelection, String scanImg, Date createDate, String createBy, Date updateDate,
            String updateBy, boolean isPreTask, String success_desc, double laititude, double longtitude,
            boolean canIgnore, String asideWord, String asideAvatar, String asideName, String voiceUrl,
            String asideAvatarAfter, String asideNameAfter, long newArModelId, String newArModelName, String newARModel,
            long myLocationTaskId, String locationTaskTitle, boolean end, String signInTask, int noSkipPlot,
            String skipShowStoryId, String unityMode, String megaAppId, String megaTargetMapid,
            String megaBundleAndroidUrl, String megaModelName, String arModel, String tips, boolean isLock,
            long opentime, long ltupdateDate, String asideInfo, String asideAfterInfo, String storyInfo) {
        this.status = status;
        this.localId = localId;
        this.id = id;
        this.type = type;
        this.seq = seq;
        this.img = img;
        this.latticeType = latticeType;
        this.preCondition = preCondition;
        this.challengeMode = challengeMode;
        this.description = description;
        this.topScore = topScore;
        this.question = question;
        this.answer = answer;
        this.selection = selection;
        this.qaSelection = qaSelection;
        this.scanImg = scanImg;
        this.createDate = createDate;
        this.createBy = createBy;
        this.updateDate = updateDate;
        this.updateBy = updateBy;
        this.isPreTask = isPreTask;
        this.success_desc = success_desc;
        this.laititude = laititude;
        this.longtitude = longtitude;
        this.canIgnore = canIgnore;
        this.asideWord = asideWord;
        this.asideAvatar = asideAvatar;
        this.asideName = asideName;
        this.voiceUrl = voiceUrl;
        this.asideAvatarAfter = asideAvatarAfter;
        this.asideNameAfter = asideNameAfter;
        this.newArModelId = newArModelId;
        this.newArModelName = newArModelName;
        this.newARModel = newARModel;
        this.myLocationTaskId = myLocationTaskId;
        this.locationTaskTitle = locationTaskTitle;
        this.end = end;
        this.signInTask = signInTask;
        this.noSkipPlot = noSkipPlot;
        this.skipShowStoryId = skipShowStoryId;
        this.unityMode = unityMode;
        this.megaAppId = megaAppId;
        this.megaTargetMapid = megaTargetMapid;
        this.megaBundleAndroidUrl = megaBundleAndroidUrl;
        this.megaModelName = megaModelName;
        this.arModel = arModel;
        this.tips = tips;
        this.isLock = isLock;
        this.opentime = opentime;
        this.ltupdateDate = ltupdateDate;
        this.asideInfo = asideInfo;
        this.asideAfterInfo = asideAfterInfo;
        this.storyInfo = storyInfo;
    }

    /**
     * Evaluates a flat expression with no parentheses against the set of finished ids. If the text
     * contains and, every piece split on and must be in the set; else if it contains or, any one
     * piece suffices; else the whole text is one id. With set {1,2}: 1and2 gives true, 1and3
     * false, 3or2 true, 2 true. Each piece goes through Long.valueOf, so a piece that is not a
     * plain number throws NumberFormatException to the caller.
     */
    private boolean hasTaskFinish(Set<Long> finishTaskIds, String conditions) {
        boolean isFinish = false;
        if (conditions.contains("and")) {
            String[] singleCondition = conditions.split("and");

            isFinish = true;
            for (String aSingleCondition : singleCondition) {
                if (!finishTaskIds.contains(Long.valueOf(aSingleCondition))) {
                    isFinish = false;
                    break;
                } else {
                    isFinish = true;
                }
            }
        } else if (conditions.contains("or")) {
            String[] singleCondition = conditions.split("or");
            for (String aSingleCondition : singleCondition) {
                if (finishTaskIds.contains(Long.valueOf(aSingleCondition))) {
                    isFinish = true;
                    break;
                }
            }
        } else {
            isFinish = finishTaskIds.contains(Long.valueOf(conditions));
        }

        return isFinish;
    }

    /**
     * Evaluates a precondition such as (1or2)and3 by recursion. Empty text means no condition and
     * yields true. After normalising, the position of the last closing parenthesis picks the
     * branch: fully wrapped text is unwrapped, text with no parenthesis goes to hasTaskFinish, and
     * otherwise the expression is split around its last parenthesised group.
     */
    public boolean isTaskUnlock(Set<Long> finishTaskIds, String conditionsOrigin) {
        if (StringUtils.isEmpty(conditionsOrigin)) {
            return true;
        }

        // Lowercasing lets AND or Or match, and removing whitespace turns 1 and 2 into 1and2, so
        // splitting on and leaves bare numbers.
        String conditions = conditionsOrigin.toLowerCase().trim().replaceAll("\\s", "");

        int i = conditions.lastIndexOf(")");

        // Example: (1and2) ends with its last ) and starts with (, so the call recurses on 1and2.
        if (i == conditions.length() - 1 && conditions.charAt(0) == '(') {
            return isTaskUnlock(finishTaskIds, conditions.substring(1, i));
        } else if (i == -1) {
            return hasTaskFinish(finishTaskIds, conditions);
        } else {
            // The text from the last ) onward, such as )and3, tells whether a trailing id is
            // joined by and or by or.
            String subCondition = conditions.substring(i);
            if (subCondition.contains("and")) {//最后一个表达式为and
                // For (1or2)and3 the split gives ) and 3, so the tail is 3; it must be finished
                // before the group (1or2) is checked by recursion, and a non-numeric tail gives
                // false.
                String lastSingleValue = conditions.substring(i).split("and")[1].trim();
                boolean result;
                if (CommonUtil.isNumeric(lastSingleValue)) {
                    result = finishTaskIds.contains(Long.valueOf(lastSingleValue));
                    if (result) {
                        return isTaskUnlock(finishTaskIds, conditions.substring(0, i + 1));
                    }
                } else {
                    result = false;
                }
                return result;
            } else if (subCondition.contains("or")) {
                // For (1and2)or3 a finished 3 is enough; otherwise the result is that of (1and2).
                // The tail goes straight to Long.valueOf, so a non-numeric tail throws
                // NumberFormatException.
                String lastSingleValue = conditions.substring(i).split("or")[1].trim();

                if (finishTaskIds.contains(Long.valueOf(lastSingleValue))) {
                    return true;
                } else {
                    return isTaskUnlock(finishTaskIds, conditions.substring(0, i + 1));
                }
            } else {
                // Reached when nothing after the last ) holds and or or, for example 3and(1or2),
                // which ends in ) but does not start with (. The part before the first ( is the
                // head: 3and gives isTaskUnlock(3) && isTaskUnlock((1or2)), and a head ending in
                // or gives the || form.
                int j = conditions.indexOf("(");
                // With no ( or with ( at the very start, head is empty and neither join matches.
                String head = j > 0 ? conditions.substring(0, j) : "";
                if (head.endsWith("and")) {
                    return isTaskUnlock(finishTaskIds, head.substring(0, head.length() - 3))
                            && isTaskUnlock(finishTaskIds, conditions.substring(j));
                } else if (head.endsWith("or")) {
                    return isTaskUnlock(finishTaskIds, head.substring(0, head.length() - 2))
                            || isTaskUnlock(finishTaskIds, conditions.substring(j));
                }
                // With no usable head the whole text must be a plain id; anything else counts as
                // locked.
                if (CommonUtil.isNumeric(conditions))
                    return finishTaskIds.contains(Long.valueOf(conditions));
                else
                    return false;
            }

        }
    }


    /**
     * Decides whether this task is open, given a list of tasks, and updates status. Ids of tasks
     * whose status is T_FINISH or IGNORE, in any case, count as finished. Example: conditions
     * 1and2 with task 1 finished and task 2 ignored gives true, and a status of null or locked
     * becomes UNLOCK.
     */
    public boolean isUnLock(String conditionsOrigin, List<TaskBean> taskBeans) {

        Set<Long> finishTaskIds = new HashSet<>();

        // A zero myLocationTaskId or an empty condition unlocks at once; resetStatus still leaves
        // a finished or ignored status as it is.
        if (myLocationTaskId == 0 || StringUtils.isEmpty(conditionsOrigin)) {
            resetStatus(UNLOCK);
            return true;
        } else {
            // A null list returns true without touching status.
            if (taskBeans == null)
                return true;

            for (TaskBean taskBean : taskBeans) {
                if (T_FINISH.equalsIgnoreCase(taskBean.getStatus()) ||
                        IGNORE.equalsIgnoreCase(taskBean.getStatus()))
                    finishTaskIds.add(taskBean.getId());
            }

            boolean result = isTaskUnlock(finishTaskIds, conditionsOrigin);

            // A finished or ignored task keeps its status whatever the result.
            if (!T_FINISH.equalsIgnoreCase(status) &&
                    !IGNORE.equalsIgnoreCase(status)) {
                // On false, resetStatus(LOCK) runs, but resetStatus only writes when the new value
                // is unlock, so status stays as it was, including a status that was already
                // unlock.
                if (result) {
                    // Assigning directly means even a status that resetStatus would ignore, such
                    // as error, becomes UNLOCK; the resetStatus call after it then changes
                    // nothing.
                    status = UNLOCK;
                    resetStatus(UNLOCK);
                } else
                    resetStatus(LOCK);
            }
            return result;
        }
    }

    /**
     * Moves status only toward UNLOCK: finished and ignored stay; empty or locked take statusNew
     * only when it is unlock; unlock and any other value are left alone. A call with LOCK
     * therefore never changes status.
     */
    private void resetStatus(String statusNew) {
        if (T_FINISH.equalsIgnoreCase(status) ||
                IGNORE.equalsIgnoreCase(status)) {
            ;
        } else if(StringUtils.isEmpty(status) || LOCK.equalsIgnoreCase(status)){
            if (UNLOCK.equalsIgnoreCase(statusNew))
                status = statusNew;
        } else if(UNLOCK.equalsIgnoreCase(status)){
        }
    }


    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getMegaAppId() {
        return megaAppId;
    }

    public void setMegaAppId(String megaAppId) {
        this.megaAppId = megaAppId;
    }

    public String getMegaTargetMapid() {
        return megaTargetMapid;
    }

    public void setMegaTargetMapid(String megaTargetMapid) {
        this.megaTargetMapid = megaTargetMapid;
    }

    public String getMegaBundleAndroidUrl() {
        return megaBundleAndroidUrl;
    }

    public void setMegaBundleAndroidUrl(String megaBundleAndroidUrl) {
        this.megaBundleAndroidUrl = megaBundleAndroidUrl;
    }

    public String getMegaModelName() {
        return megaModelName;
    }

    public void setMegaModelName(String megaModelName) {
        this.megaModelName = megaModelName;
    }

    public String getUnityMode() {
        return unityMode;
    }

    public void setUnityMode(String unityMode) {
        this.unityMode = unityMode;
    }

    public String getQaSelection() {
        return qaSelection;
    }

    public void setQaSelection(String qaSelection) {
        this.qaSelection = qaSelection;
    }

    public double getLaititude() {
        return laititude;
    }

    public void setLaititude(double laititude) {
        this.laititude = laititude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getLocationTaskTitle() {
        return locationTaskTitle;
    }

    public void setLocationTaskTitle(String locationTaskTitle) {
        this.locationTaskTitle = locationTaskTitle;
    }

    public boolean getEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public long getMyLocationTaskId() {
        return myLocationTaskId;
    }

    public void setMyLocationTaskId(long myLocationTaskId) {
        this.myLocationTaskId = myLocationTaskId;
    }

    public boolean getCanIgnore() {
        return canIgnore;
    }

    public void setCanIgnore(boolean canIgnore) {
        this.canIgnore = canIgnore;
    }

    public String getChallengeMode() {
        return challengeMode;
    }

    public void setChallengeMode(String challengeMode) {
        this.challengeMode = challengeMode;
    }

    public String getSuccess_desc() {
        return success_desc;
    }

    public void setSuccess_desc(String success_desc) {
        this.success_desc = success_desc;
    }

    public boolean getIsLock() {
        return isLock;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = isLock;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getIsPreTask() {
        return isPreTask;
    }

    public void setIsPreTask(boolean isPreTask) {
        this.isPreTask = isPreTask;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getArModel() {
        return arModel;
    }

    public void setArModel(String arModel) {
        this.arModel = arModel;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public String getScanImg() {
        return scanImg;
    }

    public void setScanImg(String scanImg) {
        this.scanImg = scanImg;
    }

    /**
     * AR识别图，scanImg中以逗号分隔
     */
    public List<String> getARScanImages() {
        // Returns null, not an empty list, when scanImg is empty. Example: a.jpg, ,b.jpg gives
        // [a.jpg, b.jpg], since each piece is trimmed and blank pieces are dropped.
        if (TextUtils.isEmpty(scanImg)) {
            return null;
        }
        List<String> images = new ArrayList<>();
        for (String image : scanImg.split(",")) {
            if (!TextUtils.isEmpty(image.trim())) {
                images.add(image.trim());
            }
        }
        return images;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public int getLatticeType() {
        return latticeType;
    }

    public void setLatticeType(int latticeType) {
        this.latticeType = latticeType;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getNewARModel() {
        return newARModel;
    }

    public void setNewARModel(String newARModel) {
        this.newARModel = newARModel;
    }

    /**
     * 检验答案，返回null时表示未校验答案
     */
    public AnswerResult checkAnswer(String answerInput) {

        // Fills the taskAnswers cache first so the map-checked cases below can read the field
        // directly.
        getTaskAnswers();
        AnswerResult answerResult = new AnswerResult();
        // type must not be null: a switch on a null String throws NullPointerException.
        switch (type) {
            case TaskBean.TASK_QUESTION_TYPE_IB:
            case TaskBean.TASK_QUESTION_TYPE_AR:
            case TaskBean.TASK_QUESTION_TYPE_SIGNIN:
            case TaskBean.TASK_QUESTION_TYPE_AR_NEW:
            case TaskBean.TASK_QUESTION_TYPE_STAMP:
                // These types pass without looking at the input and always earn topScore.
                answerResult.score = topScore;
                answerResult.status = "CORRECT";
                break;
            case TaskBean.TASK_QUESTION_TYPE_VIDEO:
            case TaskBean.TASK_QUESTION_TYPE_NUM_PWD:
            case TaskBean.TASK_QUESTION_TYPE_TAKEPIC:
                // Input is required: null or empty input returns null, meaning not checked, and
                // any other input earns topScore without comparison.
                if (StringUtils.isEmpty(answerInput)) {
                    return null;
                } else {
                    answerResult.score = topScore;
                    answerResult.status = "CORRECT";
                }
                break;
            case TaskBean.TASK_QUESTION_TYPE_SELECTION:
            case TaskBean.TASK_QUESTION_TYPE_DIFF:
            case TaskBean.TASK_QUESTION_TYPE_QR:
            case TaskBean.TASK_QUESTION_TYPE_QA:
            case TaskBean.TASK_QUESTION_TYPE_QA_SELECTION:
                // With no parsed qaList entries there is nothing to compare against, so the answer
                // is left unchecked.
                if (this.taskAnswers == null || this.taskAnswers.size() == 0)
                    return null;
                // Lookup is exact, with no trimming or case folding. Example: with qaList entries
                // A=10 and B=5, input B gives CORRECT with score 5, while input b gives ERROR with
                // score 0. A null input also gives ERROR, since the map never holds a null key.
                if (this.taskAnswers.containsKey(answerInput)) {
                    answerResult.score = this.taskAnswers.get(answerInput);
                    answerResult.status = "CORRECT";
                } else {
                    answerResult.status = "ERROR";
                }
                break;
            // AUDIO, VOICE, STORY, PHOTOHUNT, BURN, ENDDING, OTHER, TIPS and any unknown type are
            // not checked here.
            default:
                return null;
        }
        return answerResult;
    }

    /**
     * Only a status equal to unlock, in any case, asks for an answer; finished, ignored, locked
     * and null all give false.
     */
    public boolean needAnswer(){
        return UNLOCK.equalsIgnoreCase(status);
    }

    /**
     * 旧版任务界面的字段从 JSON 读取：题目类型、积分、限时、签到距离、正确答案
     */
    public void parse(JSONObject obj) {
        // Each optInt passes the current value as its fallback, so a missing or non-numeric key
        // leaves the field unchanged.
        question_type = obj.optInt("question_type", question_type);
        score = obj.optInt("score", score);
        lifeTime = obj.optInt("lifeTime", lifeTime);
        signDistance = obj.optInt("signDistance", signDistance);
        // user_answers is replaced only when the array is present; otherwise the previous list,
        // possibly null, stays.
        JSONArray answers = obj.optJSONArray("user_answers");
        if (answers != null) {
            user_answers = new ArrayList<>();
            for (int i = 0; i < answers.length(); i++) {
                user_answers.add(answers.optString(i));
            }
        }
    }

    /**
     * Result of checkAnswer; score stays 0 on ERROR because only the CORRECT branches set it.
     */
    public static class AnswerResult {
        public int score;
        public String status; // "ERROR" "CORRECT"
    }

    /**
     * Parses answer as a JSON object whose qaList array holds answer and score entries, into a map
     * from answer text to score, and caches it. Example: entries A with score 10 and B with an
     * empty score give {A=10}, since entries with an empty answer or score are skipped. A repeated
     * answer text keeps the later score.
     */
    public Map<String,Integer> getTaskAnswers(){
        if(this.taskAnswers != null)
            return this.taskAnswers;
        try {
            // The map is stored before parsing, so after a JSONException the entries read so far
            // stay cached and parsing is never retried; an empty answer likewise caches an empty
            // map.
            this.taskAnswers = new HashMap<>();
            if(!StringUtils.isEmpty(this.answer)){
                JSONObject taskObject = new JSONObject(this.answer);
                JSONArray taskArray = taskObject.optJSONArray("qaList");
                if (taskArray != null) {
                    int jsonSize = taskArray.length();
                    for (int i = 0; i < jsonSize; i++) {
                        JSONObject singleTask = taskArray.getJSONObject(i);
                        String answer = singleTask.optString("answer", "");
                        String score = singleTask.optString("score", "");

                        if(!StringUtils.isEmpty(answer) && !StringUtils.isEmpty(score)){
                            // Integer.valueOf throws NumberFormatException for a non-numeric
                            // score; it is not caught here, and the map keeps the entries added
                            // before it.
                            taskAnswers.put(answer,Integer.valueOf(score));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskAnswers;
    }

    /**
     * Builds a new list on each call; an empty asideInfo gives an empty list, and after a
     * JSONException the entries read before it are returned.
     */
    public List<AsideInfo> getAsideInfos(){
        List<AsideInfo> result = new ArrayList<>();
        if(!StringUtils.isEmpty(this.asideInfo)){
            try {
                JSONArray asides = new JSONArray(this.asideInfo);
                for(int i = 0; i < asides.length(); i++){
                    String aside = asides.getString(i);
                    // Each array element is read as a string and handed to the shared Gson
                    // instance to become an AsideInfo.
                    result.add(TasktourApplication.getGson().fromJson(aside,AsideInfo.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same decoding as getAsideInfos, applied to asideAfterInfo.
     */
    public List<AsideInfo> getAsideAfterInfos(){
        List<AsideInfo> result = new ArrayList<>();
        if(!StringUtils.isEmpty(this.asideAfterInfo)) {
            try {
                JSONArray asidesAfters = new JSONArray(this.asideAfterInfo);
                for (int i = 0; i < asidesAfters.length(); i++) {
                    String aside = asidesAfters.getString(i);
                    result.add(TasktourApplication.getGson().fromJson(aside,AsideInfo.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // 当没有后置剧情，使用原始的参数
            if(!StringUtils.isEmpty(this.success_desc)){
                // The fallback builds one AsideInfo from asideNameAfter, asideAvatarAfter,
                // success_desc and voiceUrl in that order; with an empty success_desc the list
                // stays empty.
                result.add(new AsideInfo(this.asideNameAfter,this.asideAvatarAfter,this.success_desc,this.voiceUrl));
            }
        }
        return result;
    }

    /**
     * Equality rests on id alone. Two null ids count as equal.
     */
    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null.
        if(!(object instanceof TaskBean))
            return false;
        Long otherId = ((TaskBean) object).id;
        if(otherId == null ? this.id == null : otherId.equals(this.id))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: hashes id alone, with 0 for a null id, so hash-based sets keep one
        // TaskBean per id.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match TaskBean(Parcel) exactly. Several fields are not written:
     * localId, the dates, the aside word, name and avatar fields, voiceUrl,
     * opentime, ltupdateDate, and the AR model fields other than arModel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields filled by parse and the taskAnswers cache are not written either, so a bean
        // read back has them at defaults; taskAnswers is rebuilt from answer on first use.
        dest.writeInt(this.topScore);
        dest.writeString(this.question);
        dest.writeString(this.type);
        dest.writeString(this.signInTask);
        dest.writeInt(this.noSkipPlot);
        dest.writeString(this.skipShowStoryId);
        dest.writeString(this.unityMode);
        dest.writeString(this.megaAppId);
        dest.writeString(this.megaTargetMapid);
        dest.writeString(this.megaBundleAndroidUrl);
        dest.writeString(this.megaModelName);
        dest.writeByte(this.canIgnore ? (byte) 1 : (byte) 0);
        dest.writeString(this.arModel);
        dest.writeString(this.tips);
        // Writes the cached list, not the selection JSON; if getSelectionList never ran this is
        // null, and Parcel records a null list.
        dest.writeStringList(this.selectionList);
        dest.writeDouble(this.laititude);
        dest.writeDouble(this.longtitude);
        dest.writeString(this.challengeMode);
        dest.writeByte(this.isPreTask ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLock ? (byte) 1 : (byte) 0);
        dest.writeString(this.createBy);
        dest.writeString(this.description);
        // writeLong unboxes id, so a null id throws NullPointerException here.
        dest.writeLong(this.id);
        dest.writeInt(this.latticeType);
        dest.writeString(this.img);
        dest.writeLong(this.myLocationTaskId);
        dest.writeString(this.preCondition);
        dest.writeString(this.scanImg);
        dest.writeInt(this.seq);
        dest.writeString(this.status);
        dest.writeString(this.updateBy);
        dest.writeString(this.success_desc);
        dest.writeString(this.qaSelection);
        dest.writeByte(this.end ? (byte) 1 : (byte) 0);
        dest.writeString(this.asideInfo);
        dest.writeString(this.asideAfterInfo);
        dest.writeString(this.storyInfo);
        dest.writeString(this.answer);
        dest.writeString(this.selection);
    }

    /**
     * Fields not in the parcel keep their Java defaults, so localId and the dates are null and
     * opentime is 0; id always comes back non-null because it is read as a long.
     */
    protected TaskBean(Parcel in) {
        this.topScore = in.readInt();
        this.question = in.readString();
        this.type = in.readString();
        this.signInTask = in.readString();
        this.noSkipPlot = in.readInt();
        this.skipShowStoryId = in.readString();
        this.unityMode = in.readString();
        this.megaAppId = in.readString();
        this.megaTargetMapid = in.readString();
        this.megaBundleAndroidUrl = in.readString();
        this.megaModelName = in.readString();
        // 读取顺序与writeToParcel一致
        this.canIgnore = in.readByte() != 0;
        this.arModel = in.readString();
        this.tips = in.readString();
        // Returns null when a null list was written.
        this.selectionList = in.createStringArrayList();
        this.laititude = in.readDouble();
        this.longtitude = in.readDouble();
        this.challengeMode = in.readString();
        this.isPreTask = in.readByte() != 0;
        this.isLock = in.readByte() != 0;
        this.createBy = in.readString();
        this.description = in.readString();
        this.id = in.readLong();
        this.latticeType = in.readInt();
        this.img = in.readString();
        this.myLocationTaskId = in.readLong();
        this.preCondition = in.readString();
        this.scanImg = in.readString();
        this.seq = in.readInt();
        this.status = in.readString();
        this.updateBy = in.readString();
        this.success_desc = in.readString();
        this.qaSelection = in.readString();
        this.end = in.readByte() != 0;
        this.asideInfo = in.readString();
        this.asideAfterInfo = in.readString();
        this.storyInfo = in.readString();
        this.answer = in.readString();
        this.selection = in.readString();
    }

    /**
     * Lets Parcel rebuild TaskBean objects through the protected Parcel constructor.
     */
    public static final Creator<TaskBean> CREATOR = new Creator<TaskBean>() {
        @Override
        public TaskBean createFromParcel(Parcel source) {
            return new TaskBean(source);
        }

        @Override
        public TaskBean[] newArray(int size) {
            return new TaskBean[size];
        }
    };

    /**
     * Rebuilds selectionList on every call from selection, a JSON object with a selections array,
     * then pads it to at least four entries by inserting empty strings at the front. Example:
     * selections A and B give ["", "", A, B], and more than four items are kept as they are. An
     * empty selection, a missing selections key or any other JSON error yields the items read so
     * far, padded, which is four empty strings when none were read.
     */
    public List<String> getSelectionList(){
        selectionList = new ArrayList<>();
        try {
            if(!StringUtils.isEmpty(selection)) {
                JSONObject selectObj = new JSONObject(selection);
                JSONArray selectList = selectObj.getJSONArray("selections");
                for (int i = 0; i < selectList.length(); i++) {
                    String item = selectList.getString(i);
                    // Empty items are dropped before padding, so they count toward neither
                    // position nor length.
                    if (TextUtils.isEmpty(item))
                        continue;
                    selectionList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Inserting at index 0 pushes the real items to the end of the list.
        while(selectionList.size() < 4){
            selectionList.add(0,"");
        }

        return selectionList;
    }

    public String getStoryInfo() {
        return storyInfo;
    }

    public void setStoryInfo(String storyInfo) {
        this.storyInfo = storyInfo;
    }

    public long getOpentime() {
        return opentime;
    }

    public void setOpentime(long opentime) {
        this.opentime = opentime;
    }

    public long getLtupdateDate(){return ltupdateDate;}

    public void setLtupdateDate(long ltupdateDate) {
        this.ltupdateDate = ltupdateDate;
    }

    public long getNewArModelId() {
        return newArModelId;
    }

    public void setNewArModelId(long newArModelId) {
        this.newArModelId = newArModelId;
    }

    public String getNewArModelName() {
        return newArModelName;
    }

    public void setNewArModelName(String newArModelName) {
        this.newArModelName = newArModelName;
    }

    public String getAsideInfo() {
        return asideInfo;
    }

    public void setAsideInfo(String asideInfo) {
        this.asideInfo = asideInfo;
    }

    public String getAsideAfterInfo() {
        return asideAfterInfo;
    }

    public void setAsideAfterInfo(String asideAfterInfo) {
        this.asideAfterInfo = asideAfterInfo;
    }

    public String getSignInTask() {
        return signInTask;
    }

    public void setSignInTask(String signInTask) {
        this.signInTask = signInTask;
    }

    public int getNoSkipPlot() {
        return noSkipPlot;
    }

    public void setNoSkipPlot(int noSkipPlot) {
        this.noSkipPlot = noSkipPlot;
    }

    public String getSkipShowStoryId() {
        return skipShowStoryId;
    }

    public void setSkipShowStoryId(String skipShowStoryId) {
        this.skipShowStoryId = skipShowStoryId;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public int getTopScore() {
        return topScore;
    }

    public void setTopScore(int topScore) {
        this.topScore = topScore;
    }


}
