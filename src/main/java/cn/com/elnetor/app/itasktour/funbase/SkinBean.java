/*
 * Holds a skin configuration as a tree of plain Serializable objects. SkinBean at the root keeps
 * eight screen sections, and each section nests smaller static classes down to leaves that pair a
 * textColor with a textType string or hold image path strings. No class here computes, validates
 * or defaults anything: each field starts null and its setter stores the given reference, which
 * the getter later returns unchanged. Readers walk the tree through chained getters such as
 * getCommonUi().getDialogUi().getTipDialogUi().getText().getTextColor(), and any link in such a
 * chain can be null. Every nested class is static and implements Serializable, so a whole SkinBean
 * can be written and read with Java serialization.
 */
package cn.com.elnetor.app.itasktour.funbase;

import java.io.Serializable;

/**
 * Root of the skin tree. Java serialization needs every object reachable through a non-transient
 * field to be Serializable. String and Integer are, and each nested class below declares it, so
 * any new nested type added to a field must also implement Serializable, or writing a SkinBean
 * that holds one throws NotSerializableException. No serialVersionUID is declared, so the runtime
 * derives one from the class shape, and adding, removing or renaming members changes it.
 */
public class SkinBean implements Serializable {

    /**
     * Groups eight sub-section objects (dialogs, toast, message, aside, prop, package, bottom bar,
     * skill badge) plus a desc string. Stays null until setCommonUi runs, so a caller must check
     * it before reading any of those sub-sections.
     */
    private CommonUiBean commonUi;
    /**
     * The only top-level section type whose name lacks the Bean suffix. It also holds textColor
     * and textType directly, besides two nested text objects.
     */
    private CutoffPlotUi cutoffPlotUi;
    /**
     * GameOverUiBean, RankUiBean and TeamRecordUiBean have the same two fields, bacPath and desc,
     * but are separate types. A value of one cannot be passed where another is expected, even
     * though the contents match.
     */
    private GameOverUiBean gameOverUi;
    /**
     * Declared as MapUiBeanX, which itself has a field named mapUi of type MapUiBean. Reaching the
     * map marker settings therefore takes two calls with the same name:
     * skin.getMapUi().getMapUi().getMarkerImagePath().
     */
    private MapUiBeanX mapUi;
    /**
     * Holds the nine-grid screen settings: a task card, a location name text style and button and
     * image paths.
     */
    private NineGridUiBean nineGridUi;
    /**
     * Like the other section fields, this is set by reference. Two SkinBean objects given the same
     * RankUiBean share it, so a later setBacPath on that bean shows through both.
     */
    private RankUiBean rankUi;
    /**
     * The largest section by depth. Its answerUi branch alone reaches twelve answer-type objects,
     * and some leaves sit five or six getters below the root.
     */
    private TaskUiBean taskUi;
    /**
     * Holds only bacPath and desc, like gameOverUi and rankUi.
     */
    private TeamRecordUiBean teamRecordUi;

    /**
     * Each getter returns the stored reference itself, not a copy. A caller that changes the
     * returned object through its setters changes this skin for every other holder of the same
     * reference.
     */
    public CommonUiBean getCommonUi() {
        return commonUi;
    }

    public CutoffPlotUi getCutoffPlotUi() {
        return cutoffPlotUi;
    }

    public GameOverUiBean getGameOverUi() {
        return gameOverUi;
    }

    /**
     * Returns null until setMapUi has run. Callers reaching for the inner MapUiBean must check
     * both this result and the result of its own getMapUi.
     */
    public MapUiBeanX getMapUi() {
        return mapUi;
    }

    public NineGridUiBean getNineGridUi() {
        return nineGridUi;
    }

    public RankUiBean getRankUi() {
        return rankUi;
    }

    public TaskUiBean getTaskUi() {
        return taskUi;
    }

    public TeamRecordUiBean getTeamRecordUi() {
        return teamRecordUi;
    }

    /**
     * Setters accept any value, null included. Passing null clears the section, and later getters
     * return null for it. No setter here can throw, since each one is a single field assignment.
     */
    public void setCommonUi(CommonUiBean commonUi) {
        this.commonUi = commonUi;
    }

    public void setCutoffPlotUi(CutoffPlotUi cutoffPlotUi) {
        this.cutoffPlotUi = cutoffPlotUi;
    }

    public void setGameOverUi(GameOverUiBean gameOverUi) {
        this.gameOverUi = gameOverUi;
    }

    /**
     * Takes MapUiBeanX, the outer map container, not the inner MapUiBean. Passing the inner type
     * here does not compile, which keeps the two map levels from being swapped.
     */
    public void setMapUi(MapUiBeanX mapUi) {
        this.mapUi = mapUi;
    }

    public void setNineGridUi(NineGridUiBean nineGridUi) {
        this.nineGridUi = nineGridUi;
    }

    public void setRankUi(RankUiBean rankUi) {
        this.rankUi = rankUi;
    }

    public void setTaskUi(TaskUiBean taskUi) {
        this.taskUi = taskUi;
    }

    public void setTeamRecordUi(TeamRecordUiBean teamRecordUi) {
        this.teamRecordUi = teamRecordUi;
    }

    /**
     * Static nested class, so it holds no hidden reference to a SkinBean. It can be built and
     * serialized on its own, and the same instance can be shared by several skins.
     */
    public static class CommonUiBean implements Serializable {

        /**
         * Four dialog kinds sit under this one object, so a missing dialogUi leaves all of them
         * unavailable at once.
         */
        private DialogUiBean dialogUi;
        private ToastUiBean toastUi;
        private MessageUiBean messageUi;
        private AsideUiBean asideUi;
        private PropUiBean propUi;
        private PackageUiBean packageUi;
        private BottomBarUiBean bottomBarUi;
        private SkillBadgeUiBean skillBadgeUi;
        /**
         * A plain string carried at nearly every level of the tree. No code here parses or checks
         * it; it is stored and returned exactly as given.
         */
        private String desc;

        /**
         * Like every getter in the tree, this returns the field directly and has no side effects.
         * Calling it repeatedly returns the same reference until the setter replaces it.
         */
        public DialogUiBean getDialogUi() {
            return dialogUi;
        }

        public ToastUiBean getToastUi() {
            return toastUi;
        }

        public MessageUiBean getMessageUi() {
            return messageUi;
        }

        public AsideUiBean getAsideUi() {
            return asideUi;
        }

        public PropUiBean getPropUi() {
            return propUi;
        }

        public PackageUiBean getPackageUi() {
            return packageUi;
        }

        public BottomBarUiBean getBottomBarUi() {
            return bottomBarUi;
        }

        public SkillBadgeUiBean getSkillBadgeUi() {
            return skillBadgeUi;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Replaces the whole dialog group in one step. Individual dialogs can also be changed
         * later through the group's own setters, and both routes affect the same shared object.
         */
        public void setDialogUi(DialogUiBean dialogUi) {
            this.dialogUi = dialogUi;
        }

        public void setToastUi(ToastUiBean toastUi) {
            this.toastUi = toastUi;
        }

        public void setMessageUi(MessageUiBean messageUi) {
            this.messageUi = messageUi;
        }

        public void setAsideUi(AsideUiBean asideUi) {
            this.asideUi = asideUi;
        }

        public void setPropUi(PropUiBean propUi) {
            this.propUi = propUi;
        }

        public void setPackageUi(PackageUiBean packageUi) {
            this.packageUi = packageUi;
        }

        public void setBottomBarUi(BottomBarUiBean bottomBarUi) {
            this.bottomBarUi = bottomBarUi;
        }

        public void setSkillBadgeUi(SkillBadgeUiBean skillBadgeUi) {
            this.skillBadgeUi = skillBadgeUi;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * Collects four dialog styles (activity push, loading, progress and tip) plus desc. Each
         * style is an independent object that can be null on its own.
         */
        public static class DialogUiBean  implements Serializable{

            /**
             * Path to reach the push dialog's title color:
             * getCommonUi().getDialogUi().getActivityPushDialogUi().getTitleText().getTextColor().
             * That is five getters, and any of the first four may return null.
             */
            private ActivityPushDialogUiBean activityPushDialogUi;
            private LoadingDialogUiBean loadingDialogUi;
            private ProgressDialogUiBean progressDialogUi;
            /**
             * Declared between two dialog fields, but field order has no effect on behaviour here.
             * Java serialization writes fields by name, not by declaration position.
             */
            private String desc;
            private TipDialogUiBean tipDialogUi;

            public ActivityPushDialogUiBean getActivityPushDialogUi() {
                return activityPushDialogUi;
            }

            public LoadingDialogUiBean getLoadingDialogUi() {
                return loadingDialogUi;
            }

            public ProgressDialogUiBean getProgressDialogUi() {
                return progressDialogUi;
            }

            public String getDesc() {
                return desc;
            }

            public TipDialogUiBean getTipDialogUi() {
                return tipDialogUi;
            }

            public void setActivityPushDialogUi(ActivityPushDialogUiBean activityPushDialogUi) {
                this.activityPushDialogUi = activityPushDialogUi;
            }

            public void setLoadingDialogUi(LoadingDialogUiBean loadingDialogUi) {
                this.loadingDialogUi = loadingDialogUi;
            }

            public void setProgressDialogUi(ProgressDialogUiBean progressDialogUi) {
                this.progressDialogUi = progressDialogUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setTipDialogUi(TipDialogUiBean tipDialogUi) {
                this.tipDialogUi = tipDialogUi;
            }

            /**
             * Combines three image path strings (btnIconPath, pushIconPath, bacPath) with two text
             * style objects, titleText and contentText.
             */
            public static class ActivityPushDialogUiBean  implements Serializable{

                /**
                 * The path strings are stored verbatim. No existence or format check runs when one
                 * is set, so a bad path surfaces only where the path is later used.
                 */
                private String btnIconPath;
                private String pushIconPath;
                private String bacPath;
                /**
                 * Typed TitleTextBeanXX, which is distinct from the other title text classes in
                 * this file even though their fields match. Assigning one to a field of another
                 * such type does not compile.
                 */
                private TitleTextBeanXX titleText;
                private ContentTextBean contentText;
                private String desc;

                public String getBtnIconPath() {
                    return btnIconPath;
                }

                public String getPushIconPath() {
                    return pushIconPath;
                }

                public String getBacPath() {
                    return bacPath;
                }

                public TitleTextBeanXX getTitleText() {
                    return titleText;
                }

                public ContentTextBean getContentText() {
                    return contentText;
                }

                public String getDesc() {
                    return desc;
                }

                public void setBtnIconPath(String btnIconPath) {
                    this.btnIconPath = btnIconPath;
                }

                public void setPushIconPath(String pushIconPath) {
                    this.pushIconPath = pushIconPath;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setTitleText(TitleTextBeanXX titleText) {
                    this.titleText = titleText;
                }

                public void setContentText(ContentTextBean contentText) {
                    this.contentText = contentText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                /**
                 * Leaf style holding two strings, textColor and textType. Neither is parsed here,
                 * so any value is accepted, including null or an empty string.
                 */
                public static class TitleTextBeanXX  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Same two-field shape as TitleTextBeanXX, but a separate class. Changing the
                 * shared leaf shape means editing each such class one by one, because no common
                 * supertype ties them together.
                 */
                public static class ContentTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds three strings: the field spelled loaingLottieIconPath, bacPath and desc.
             */
            public static class LoadingDialogUiBean  implements Serializable{

                /**
                 * The name is used exactly as spelled, and its getter and setter follow it. Java
                 * serialization records field names, so renaming this field stops previously
                 * written streams from filling it.
                 */
                private String loaingLottieIconPath;
                /**
                 * bacPath appears in many classes here. Each one is an independent field on its
                 * own object, and setting one never affects another.
                 */
                private String bacPath;
                private String desc;

                public String getLoaingLottieIconPath() {
                    return loaingLottieIconPath;
                }

                public String getBacPath() {
                    return bacPath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setLoaingLottieIconPath(String loaingLottieIconPath) {
                    this.loaingLottieIconPath = loaingLottieIconPath;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * Mixes two shapes for its colors: progressFrontColor is an object with a start and an
             * end color, while progressBacColor is a single string.
             */
            public static class ProgressDialogUiBean  implements Serializable{
                /**
                 * The percent label's style sits in its own PercentTextBean, so a null percentText
                 * and a percentText whose textColor is null are different states that callers must
                 * tell apart.
                 */
                private PercentTextBean percentText;
                private String cancelIconPath;
                private String bacPath;
                /**
                 * Reached through getProgressFrontColor().getStartColor() or getEndColor(). When
                 * this field is null, neither color is available, even if progressBacColor is set.
                 */
                private ProgressFrontColorBean progressFrontColor;
                private String desc;
                /**
                 * A single color string, stored as given. Nothing here checks that it is
                 * consistent with the front colors.
                 */
                private String progressBacColor;

                public PercentTextBean getPercentText() {
                    return percentText;
                }

                public String getCancelIconPath() {
                    return cancelIconPath;
                }

                public String getBacPath() {
                    return bacPath;
                }

                public ProgressFrontColorBean getProgressFrontColor() {
                    return progressFrontColor;
                }

                public String getDesc() {
                    return desc;
                }

                public String getProgressBacColor() {
                    return progressBacColor;
                }

                public void setPercentText(PercentTextBean percentText) {
                    this.percentText = percentText;
                }

                public void setCancelIconPath(String cancelIconPath) {
                    this.cancelIconPath = cancelIconPath;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setProgressFrontColor(ProgressFrontColorBean progressFrontColor) {
                    this.progressFrontColor = progressFrontColor;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setProgressBacColor(String progressBacColor) {
                    this.progressBacColor = progressBacColor;
                }

                /**
                 * Two-string text style, with the same shape as the other leaf text classes but
                 * its own type.
                 */
                public static class PercentTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Start and end colors are separate fields with no rule tying them together.
                 * Either may be null while the other is set, so a reader needing both must check
                 * each one.
                 */
                public static class ProgressFrontColorBean  implements Serializable{

                    /**
                     * Declared before endColor. Order carries no meaning here, because both fields
                     * are read only through their own getters.
                     */
                    private String startColor;
                    private String endColor;

                    public String getStartColor() {
                        return startColor;
                    }

                    public String getEndColor() {
                        return endColor;
                    }

                    public void setStartColor(String startColor) {
                        this.startColor = startColor;
                    }

                    public void setEndColor(String endColor) {
                        this.endColor = endColor;
                    }
                }
            }

            /**
             * Holds one text style, bacPath, iconPath and desc.
             */
            public static class TipDialogUiBean  implements Serializable{

                /**
                 * Typed TextBeanX. A separate class, TextBean, lives under
                 * SkipConfirmDialogUiBean, so an import must name the enclosing class to pick the
                 * right one.
                 */
                private TextBeanX text;
                private String bacPath;
                private String desc;
                private String iconPath;

                public TextBeanX getText() {
                    return text;
                }

                public String getBacPath() {
                    return bacPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getIconPath() {
                    return iconPath;
                }

                public void setText(TextBeanX text) {
                    this.text = text;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setIconPath(String iconPath) {
                    this.iconPath = iconPath;
                }

                /**
                 * Leaf text style used only by TipDialogUiBean, with the same two-field shape as
                 * the other text beans.
                 */
                public static class TextBeanX  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Holds two text styles (user name and desc text) and two path strings, scoreIconPath and
         * bacPath, plus desc.
         */
        public static class ToastUiBean  implements Serializable{

            private String desc;
            /**
             * Stored as a raw path string. The toast carries no score value itself, only this
             * path.
             */
            private String scoreIconPath;
            /**
             * Path for the user name style:
             * getCommonUi().getToastUi().getUserNameText().getTextType().
             */
            private UserNameTextBean userNameText;
            private String bacPath;
            private DescTextBeanXX descText;

            public String getDesc() {
                return desc;
            }

            public String getScoreIconPath() {
                return scoreIconPath;
            }

            public UserNameTextBean getUserNameText() {
                return userNameText;
            }

            public String getBacPath() {
                return bacPath;
            }

            public DescTextBeanXX getDescText() {
                return descText;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setScoreIconPath(String scoreIconPath) {
                this.scoreIconPath = scoreIconPath;
            }

            public void setUserNameText(UserNameTextBean userNameText) {
                this.userNameText = userNameText;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setDescText(DescTextBeanXX descText) {
                this.descText = descText;
            }

            /**
             * Text style for the toast's user name line, with two string fields.
             */
            public static class UserNameTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Named DescTextBeanXX. DescTextBeanXXX (under PropDialogUiBean), DescTextBean and
             * DescTextBeanX (under the map classes) are all different types, so a fully qualified
             * or nested name is needed when importing.
             */
            public static class DescTextBeanXX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Holds the title style, exit icon, bacPath, desc and a MessageCardBean that groups the
         * per-card styles.
         */
        public static class MessageUiBean  implements Serializable{

            private String desc;
            private String exitIconPath;
            /**
             * Its type, TitleTextBeanXXXX, is unique to this class; the number of X letters is
             * what separates the several title text types in this file.
             */
            private TitleTextBeanXXXX titleText;
            private String bacPath;
            /**
             * A single card style object shared by whatever cards a reader draws from it. Changing
             * its fields changes every card that uses this same instance.
             */
            private MessageCardBean messageCard;

            public String getDesc() {
                return desc;
            }

            public String getExitIconPath() {
                return exitIconPath;
            }

            public TitleTextBeanXXXX getTitleText() {
                return titleText;
            }

            public String getBacPath() {
                return bacPath;
            }

            public MessageCardBean getMessageCard() {
                return messageCard;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setExitIconPath(String exitIconPath) {
                this.exitIconPath = exitIconPath;
            }

            public void setTitleText(TitleTextBeanXXXX titleText) {
                this.titleText = titleText;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setMessageCard(MessageCardBean messageCard) {
                this.messageCard = messageCard;
            }

            /**
             * Two-string text style for the message title.
             */
            public static class TitleTextBeanXXXX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Holds three text styles (title, content, date) and one image path string,
             * cardBacPath.
             */
            public static class MessageCardBean  implements Serializable{

                private CardTitleBean cardTitle;
                private CardContentBean cardContent;
                private CardDateBean cardDate;
                /**
                 * Named cardBacPath, not bacPath, so it is a separate value from
                 * MessageUiBean.bacPath and both can be set independently.
                 */
                private String cardBacPath;

                public CardTitleBean getCardTitle() {
                    return cardTitle;
                }

                public CardContentBean getCardContent() {
                    return cardContent;
                }

                public CardDateBean getCardDate() {
                    return cardDate;
                }

                public String getCardBacPath() {
                    return cardBacPath;
                }

                public void setCardTitle(CardTitleBean cardTitle) {
                    this.cardTitle = cardTitle;
                }

                public void setCardContent(CardContentBean cardContent) {
                    this.cardContent = cardContent;
                }

                public void setCardDate(CardDateBean cardDate) {
                    this.cardDate = cardDate;
                }

                public void setCardBacPath(String cardBacPath) {
                    this.cardBacPath = cardBacPath;
                }

                /**
                 * Leaf style for the card title, separate in type from the card content and date
                 * styles even though all three match in shape.
                 */
                public static class CardTitleBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class CardContentBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class CardDateBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Holds two text styles, each paired with a background path stored here on AsideUiBean
         * rather than inside the text object, plus up and down icon paths and desc.
         */
        public static class AsideUiBean  implements Serializable{

            private String desc;
            private String upIconPath;
            private TalkTextBean talkText;
            private String downIconPath;
            /**
             * Belongs with talkText but lives outside it, so clearing talkText with null leaves
             * this path in place, and the reverse.
             */
            private String talkTextBacPath;
            private PersonTextBean personText;
            /**
             * Paired with personText in the same way talkTextBacPath is paired with talkText.
             */
            private String personTextBacPath;

            public String getDesc() {
                return desc;
            }

            public String getUpIconPath() {
                return upIconPath;
            }

            public TalkTextBean getTalkText() {
                return talkText;
            }

            public String getDownIconPath() {
                return downIconPath;
            }

            public String getTalkTextBacPath() {
                return talkTextBacPath;
            }

            public PersonTextBean getPersonText() {
                return personText;
            }

            public String getPersonTextBacPath() {
                return personTextBacPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setUpIconPath(String upIconPath) {
                this.upIconPath = upIconPath;
            }

            public void setTalkText(TalkTextBean talkText) {
                this.talkText = talkText;
            }

            public void setDownIconPath(String downIconPath) {
                this.downIconPath = downIconPath;
            }

            public void setTalkTextBacPath(String talkTextBacPath) {
                this.talkTextBacPath = talkTextBacPath;
            }

            public void setPersonText(PersonTextBean personText) {
                this.personText = personText;
            }

            public void setPersonTextBacPath(String personTextBacPath) {
                this.personTextBacPath = personTextBacPath;
            }

            /**
             * Leaf style for the talk text, with two string fields.
             */
            public static class TalkTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            public static class PersonTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Groups two prop-related views, propDialogUi and getPropUi, plus desc.
         */
        public static class PropUiBean  implements Serializable{

            private String desc;
            /**
             * Because the sibling field is named getPropUi, its accessor is getGetPropUi(), with
             * Get twice. That call is the one to use when reading it.
             */
            private PropDialogUiBean propDialogUi;
            private GetPropUiBean getPropUi;

            public String getDesc() {
                return desc;
            }

            public PropDialogUiBean getPropDialogUi() {
                return propDialogUi;
            }

            public GetPropUiBean getGetPropUi() {
                return getPropUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPropDialogUi(PropDialogUiBean propDialogUi) {
                this.propDialogUi = propDialogUi;
            }

            public void setGetPropUi(GetPropUiBean getPropUi) {
                this.getPropUi = getPropUi;
            }

            /**
             * Holds fourteen fields: two text style objects and twelve strings, desc included.
             * Several come in pairs that differ by a short suffix and are easy to swap by mistake.
             */
            public static class PropDialogUiBean  implements Serializable{

                private TitleTextBeanXXXXXX titleText;
                /**
                 * Paired with bacScrollResourceImagePath. The two are separate strings, and
                 * setting one leaves the other unchanged.
                 */
                private String bacNormalResourceImagePath;
                private DescTextBeanXXX descText;
                private String desc;
                /**
                 * Paired with closeSmallPath. Both are independent path strings with no fallback
                 * from one to the other.
                 */
                private String closeLargePath;
                private String bacScrollResourceImagePath;
                /**
                 * Next to srbbOneBthPath, spelled with Bth as it stands. The getter is
                 * getSrbbOneBthPath, so a reader must use that exact spelling.
                 */
                private String srbbBtnPath;
                private String srbbOneBthPath;
                private String placeVideoImagePath;
                private String closeSmallPath;
                private String picFdPath;
                private String placePictureImagePath;
                /**
                 * exchangePath and exchangedPath differ by one letter. They are separate fields,
                 * so check which getter a caller uses when changing either one.
                 */
                private String exchangePath;
                private String exchangedPath;

                public TitleTextBeanXXXXXX getTitleText() {
                    return titleText;
                }

                public String getBacNormalResourceImagePath() {
                    return bacNormalResourceImagePath;
                }

                public DescTextBeanXXX getDescText() {
                    return descText;
                }

                public String getDesc() {
                    return desc;
                }

                public String getCloseLargePath() {
                    return closeLargePath;
                }

                public String getBacScrollResourceImagePath() {
                    return bacScrollResourceImagePath;
                }

                public String getSrbbBtnPath() {
                    return srbbBtnPath;
                }

                public String getSrbbOneBthPath() {
                    return srbbOneBthPath;
                }

                public String getPlaceVideoImagePath() {
                    return placeVideoImagePath;
                }

                public String getCloseSmallPath() {
                    return closeSmallPath;
                }

                public String getPicFdPath() {
                    return picFdPath;
                }

                public String getPlacePictureImagePath() {
                    return placePictureImagePath;
                }

                public String getExchangePath() {
                    return exchangePath;
                }

                public String getExchangedPath() {
                    return exchangedPath;
                }

                public void setTitleText(TitleTextBeanXXXXXX titleText) {
                    this.titleText = titleText;
                }

                public void setBacNormalResourceImagePath(String bacNormalResourceImagePath) {
                    this.bacNormalResourceImagePath = bacNormalResourceImagePath;
                }

                public void setDescText(DescTextBeanXXX descText) {
                    this.descText = descText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setCloseLargePath(String closeLargePath) {
                    this.closeLargePath = closeLargePath;
                }

                public void setBacScrollResourceImagePath(String bacScrollResourceImagePath) {
                    this.bacScrollResourceImagePath = bacScrollResourceImagePath;
                }

                public void setSrbbBtnPath(String srbbBtnPath) {
                    this.srbbBtnPath = srbbBtnPath;
                }

                public void setSrbbOneBthPath(String srbbOneBthPath) {
                    this.srbbOneBthPath = srbbOneBthPath;
                }

                public void setPlaceVideoImagePath(String placeVideoImagePath) {
                    this.placeVideoImagePath = placeVideoImagePath;
                }

                public void setCloseSmallPath(String closeSmallPath) {
                    this.closeSmallPath = closeSmallPath;
                }

                public void setPicFdPath(String picFdPath) {
                    this.picFdPath = picFdPath;
                }

                public void setPlacePictureImagePath(String placePictureImagePath) {
                    this.placePictureImagePath = placePictureImagePath;
                }

                public void setExchangePath(String exchangePath) {
                    this.exchangePath = exchangePath;
                }

                public void setExchangedPath(String exchangedPath) {
                    this.exchangedPath = exchangedPath;
                }

                /**
                 * Title style type used only by PropDialogUiBean, with two string fields.
                 */
                public static class TitleTextBeanXXXXXX  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Desc text style for the prop dialog. Despite the similar names, it is unrelated
                 * in type to the toast's DescTextBeanXX.
                 */
                public static class DescTextBeanXXX  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds ten fields: three text style objects (prop number, title, continue text) and
             * seven strings, desc included.
             */
            public static class GetPropUiBean  implements Serializable{

                /**
                 * The field is named propNumber but its type is PropNumberTextBean, so it holds a
                 * text style, not a number.
                 */
                private PropNumberTextBean propNumber;
                private TitleTextBeanXXXXX titleText;
                /**
                 * Same field name as in LocationDesUiBean, NineGridUiBean and others, but each is
                 * its own string on its own object.
                 */
                private String bacResourceImagePath;
                private String continueImagePath;
                private String desc;
                private ContinueTextBean continueText;
                private String rotateResourceImagePath;
                private String deductPropBacPath;
                private String equipBacSmallPath;
                private String openEquipImagePath;

                public PropNumberTextBean getPropNumber() {
                    return propNumber;
                }

                public TitleTextBeanXXXXX getTitleText() {
                    return titleText;
                }

                public String getBacResourceImagePath() {
                    return bacResourceImagePath;
                }

                public String getContinueImagePath() {
                    return continueImagePath;
                }

                public String getDesc() {
                    return desc;
                }

                public ContinueTextBean getContinueText() {
                    return continueText;
                }

                public String getRotateResourceImagePath() {
                    return rotateResourceImagePath;
                }

                public String getDeductPropBacPath() {
                    return deductPropBacPath;
                }

                public String getEquipBacSmallPath() {
                    return equipBacSmallPath;
                }

                public String getOpenEquipImagePath() {
                    return openEquipImagePath;
                }

                public void setPropNumber(PropNumberTextBean propNumber) {
                    this.propNumber = propNumber;
                }

                public void setTitleText(TitleTextBeanXXXXX titleText) {
                    this.titleText = titleText;
                }

                public void setBacResourceImagePath(String bacResourceImagePath) {
                    this.bacResourceImagePath = bacResourceImagePath;
                }

                public void setContinueImagePath(String continueImagePath) {
                    this.continueImagePath = continueImagePath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setContinueText(ContinueTextBean continueText) {
                    this.continueText = continueText;
                }

                public void setRotateResourceImagePath(String rotateResourceImagePath) {
                    this.rotateResourceImagePath = rotateResourceImagePath;
                }

                public void setDeductPropBacPath(String deductPropBacPath) {
                    this.deductPropBacPath = deductPropBacPath;
                }

                public void setEquipBacSmallPath(String equipBacSmallPath) {
                    this.equipBacSmallPath = equipBacSmallPath;
                }

                public void setOpenEquipImagePath(String openEquipImagePath) {
                    this.openEquipImagePath = openEquipImagePath;
                }

                /**
                 * Two-string style for the prop count label.
                 */
                public static class PropNumberTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class TitleTextBeanXXXXX  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class ContinueTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

            }
        }

        /**
         * Holds two text styles (numText and nameText), a title style, two image-state pairs
         * (exchange and press) and three strings: closeIconPath, bacPath and desc.
         */
        public static class PackageUiBean  implements Serializable{

            private String desc;
            private String closeIconPath;
            private NumTextBean numText;
            /**
             * An object with a can-exchange and a can-not-exchange image path. A reader picks one
             * of the two by its own exchange state; nothing here makes that choice.
             */
            private ExchangeTypeBean exchangeType;
            private TitleTextBeanXXX titleText;
            private String bacPath;
            /**
             * An object holding clicked and normal image paths. The two are independent, so one
             * may be null while the other is set.
             */
            private PropPressTypeBean propPressType;
            private NameTextBeanX nameText;

            public String getDesc() {
                return desc;
            }

            public String getCloseIconPath() {
                return closeIconPath;
            }

            public NumTextBean getNumText() {
                return numText;
            }

            public ExchangeTypeBean getExchangeType() {
                return exchangeType;
            }

            public TitleTextBeanXXX getTitleText() {
                return titleText;
            }

            public String getBacPath() {
                return bacPath;
            }

            public PropPressTypeBean getPropPressType() {
                return propPressType;
            }

            public NameTextBeanX getNameText() {
                return nameText;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setCloseIconPath(String closeIconPath) {
                this.closeIconPath = closeIconPath;
            }

            public void setNumText(NumTextBean numText) {
                this.numText = numText;
            }

            public void setExchangeType(ExchangeTypeBean exchangeType) {
                this.exchangeType = exchangeType;
            }

            public void setTitleText(TitleTextBeanXXX titleText) {
                this.titleText = titleText;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setPropPressType(PropPressTypeBean propPressType) {
                this.propPressType = propPressType;
            }

            public void setNameText(NameTextBeanX nameText) {
                this.nameText = nameText;
            }

            /**
             * Two-string style for the package count label.
             */
            public static class NumTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Two image paths for the two exchange states. Neither defaults to the other when
             * null.
             */
            public static class ExchangeTypeBean  implements Serializable{

                private String canExchangeImagePath;
                private String canNotExchangeImagePath;

                public String getCanExchangeImagePath() {
                    return canExchangeImagePath;
                }

                public String getCanNotExchangeImagePath() {
                    return canNotExchangeImagePath;
                }

                public void setCanExchangeImagePath(String canExchangeImagePath) {
                    this.canExchangeImagePath = canExchangeImagePath;
                }

                public void setCanNotExchangeImagePath(String canNotExchangeImagePath) {
                    this.canNotExchangeImagePath = canNotExchangeImagePath;
                }
            }

            public static class TitleTextBeanXXX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Two image paths, one for the clicked state and one for the normal state, with no
             * link between them.
             */
            public static class PropPressTypeBean  implements Serializable{

                private String clickedImagePath;
                private String normalImagePath;

                public String getClickedImagePath() {
                    return clickedImagePath;
                }

                public String getNormalImagePath() {
                    return normalImagePath;
                }

                public void setClickedImagePath(String clickedImagePath) {
                    this.clickedImagePath = clickedImagePath;
                }

                public void setNormalImagePath(String normalImagePath) {
                    this.normalImagePath = normalImagePath;
                }
            }

            /**
             * Named NameTextBeanX, distinct from the two NameTextBean classes under
             * SkillBadgeUiBean and TaskTitleUiBean.
             */
            public static class NameTextBeanX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * All eight fields are plain strings. Message and package each have a select and a normal
         * icon, help has only a normal icon, and a separate newMessageIconPath sits beside them.
         */
        public static class BottomBarUiBean  implements Serializable{

            private String desc;
            /**
             * Paired with messageNormalIconPath. A reader swapping icons on selection needs both
             * set, because neither falls back to the other.
             */
            private String messageSelectIconPath;
            private String messageNormalIconPath;
            private String helpNormalIconPath;
            private String packageNormalIconPath;
            /**
             * A separate path from both message icons, so setting it changes neither the select
             * nor the normal icon.
             */
            private String newMessageIconPath;
            private String bacPath;
            private String packageSelectIconPath;

            public String getDesc() {
                return desc;
            }

            public String getMessageSelectIconPath() {
                return messageSelectIconPath;
            }

            public String getMessageNormalIconPath() {
                return messageNormalIconPath;
            }

            public String getHelpNormalIconPath() {
                return helpNormalIconPath;
            }

            public String getPackageNormalIconPath() {
                return packageNormalIconPath;
            }

            public String getNewMessageIconPath() {
                return newMessageIconPath;
            }

            public String getBacPath() {
                return bacPath;
            }

            public String getPackageSelectIconPath() {
                return packageSelectIconPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setMessageSelectIconPath(String messageSelectIconPath) {
                this.messageSelectIconPath = messageSelectIconPath;
            }

            public void setMessageNormalIconPath(String messageNormalIconPath) {
                this.messageNormalIconPath = messageNormalIconPath;
            }

            public void setHelpNormalIconPath(String helpNormalIconPath) {
                this.helpNormalIconPath = helpNormalIconPath;
            }

            public void setPackageNormalIconPath(String packageNormalIconPath) {
                this.packageNormalIconPath = packageNormalIconPath;
            }

            public void setNewMessageIconPath(String newMessageIconPath) {
                this.newMessageIconPath = newMessageIconPath;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setPackageSelectIconPath(String packageSelectIconPath) {
                this.packageSelectIconPath = packageSelectIconPath;
            }
        }

        /**
         * Holds two text styles (name and title) and three strings: continuePath, badgeLight and
         * desc.
         */
        public static class SkillBadgeUiBean  implements Serializable{

            private String continuePath;
            private String desc;
            private NameTextBean nameText;
            /**
             * Unlike most strings here, the name carries no Path suffix. It is still stored and
             * returned unchanged.
             */
            private String badgeLight;
            private TitleTextBean titleText;

            public String getContinuePath() {
                return continuePath;
            }

            public String getDesc() {
                return desc;
            }

            public NameTextBean getNameText() {
                return nameText;
            }

            public String getBadgeLight() {
                return badgeLight;
            }

            public TitleTextBean getTitleText() {
                return titleText;
            }

            public void setContinuePath(String continuePath) {
                this.continuePath = continuePath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setNameText(NameTextBean nameText) {
                this.nameText = nameText;
            }

            public void setBadgeLight(String badgeLight) {
                this.badgeLight = badgeLight;
            }

            public void setTitleText(TitleTextBean titleText) {
                this.titleText = titleText;
            }

            /**
             * One of two nested classes named NameTextBean; the other sits under TaskTitleUiBean.
             * They share a simple name but are different types.
             */
            public static class NameTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Another shared simple name: LocationDesUiBean also nests a TitleTextBean. Refer to
             * it as SkillBadgeUiBean.TitleTextBean to avoid picking the wrong one.
             */
            public static class TitleTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }
    }

    /**
     * Holds two text style objects, five path strings and three other strings. Two of those,
     * textColor and textType, sit directly on this class instead of inside a text object.
     */
    public static class CutoffPlotUi  implements Serializable{

        /**
         * Path to this style: getCutoffPlotUi().getEquipDialogText().getTextColor(). It is
         * separate from the textColor field on CutoffPlotUi itself.
         */
        private EquipDialogTextBean equipDialogText;
        private String videoBtnPath;
        private String imageBtnPath;
        private ScoreDialogTextBean scoreDialogText;
        private String scoreChangeIconPath;
        /**
         * Stored on this class directly, so it can be set while equipDialogText and
         * scoreDialogText stay null, and the reverse.
         */
        private String textColor;
        private String textType;
        private String desc;
        private String scoreChangeBacPath;

        public EquipDialogTextBean getEquipDialogText() {
            return equipDialogText;
        }

        public String getVideoBtnPath() {
            return videoBtnPath;
        }

        public String getImageBtnPath() {
            return imageBtnPath;
        }

        public ScoreDialogTextBean getScoreDialogText() {
            return scoreDialogText;
        }

        public String getScoreChangeIconPath() {
            return scoreChangeIconPath;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getTextType() {
            return textType;
        }

        public String getDesc() {
            return desc;
        }

        public String getScoreChangeBacPath() {
            return scoreChangeBacPath;
        }

        public void setEquipDialogText(EquipDialogTextBean equipDialogText) {
            this.equipDialogText = equipDialogText;
        }

        public void setVideoBtnPath(String videoBtnPath) {
            this.videoBtnPath = videoBtnPath;
        }

        public void setImageBtnPath(String imageBtnPath) {
            this.imageBtnPath = imageBtnPath;
        }

        public void setScoreDialogText(ScoreDialogTextBean scoreDialogText) {
            this.scoreDialogText = scoreDialogText;
        }

        public void setScoreChangeIconPath(String scoreChangeIconPath) {
            this.scoreChangeIconPath = scoreChangeIconPath;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public void setTextType(String textType) {
            this.textType = textType;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setScoreChangeBacPath(String scoreChangeBacPath) {
            this.scoreChangeBacPath = scoreChangeBacPath;
        }

        /**
         * Two-string style for the equip dialog text.
         */
        public static class EquipDialogTextBean  implements Serializable{

            private String textColor;
            private String textType;

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }

        public static class ScoreDialogTextBean  implements Serializable{

            private String textColor;
            private String textType;

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }
    }

    /**
     * Only bacPath and desc. It has the same shape as RankUiBean and TeamRecordUiBean, but the
     * types are not interchangeable.
     */
    public static class GameOverUiBean  implements Serializable{

        private String bacPath;
        private String desc;

        public String getBacPath() {
            return bacPath;
        }

        public String getDesc() {
            return desc;
        }

        public void setBacPath(String bacPath) {
            this.bacPath = bacPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Two-string class with the same shape as GameOverUiBean.
     */
    public static class RankUiBean  implements Serializable{

        private String bacPath;
        private String desc;

        public String getBacPath() {
            return bacPath;
        }

        public String getDesc() {
            return desc;
        }

        public void setBacPath(String bacPath) {
            this.bacPath = bacPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Two-string class reached through skin.getTeamRecordUi().
     */
    public static class TeamRecordUiBean  implements Serializable{

        private String bacPath;
        private String desc;

        public String getBacPath() {
            return bacPath;
        }

        public String getDesc() {
            return desc;
        }

        public void setBacPath(String bacPath) {
            this.bacPath = bacPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    //地图-----------------------------------------------------------------------------------------
    public static class MapUiBeanX  implements Serializable{

        /**
         * The outer map container, with seven sub-objects: compass, complete or overtime images,
         * location card, location description, inner map settings, new clue view and top bar.
         */
        private CompassUiBean compassUi;
        private CompleteOrOvertimeUiBean completeOrOvertimeUi;
        private LocationCardUiBean locationCardUi;
        private LocationDesUiBean locationDesUi;
        /**
         * The inner map settings. Calling getMapUi() on this class returns a MapUiBean, not
         * another MapUiBeanX, so the two levels can be told apart by type.
         */
        private MapUiBean mapUi;
        private NewClueUiBean newClueUi;
        private TopUiBean topUi;

        public CompassUiBean getCompassUi() {
            return compassUi;
        }

        public CompleteOrOvertimeUiBean getCompleteOrOvertimeUi() {
            return completeOrOvertimeUi;
        }

        public LocationCardUiBean getLocationCardUi() {
            return locationCardUi;
        }

        public LocationDesUiBean getLocationDesUi() {
            return locationDesUi;
        }

        public MapUiBean getMapUi() {
            return mapUi;
        }

        public NewClueUiBean getNewClueUi() {
            return newClueUi;
        }

        public TopUiBean getTopUi() {
            return topUi;
        }

        public void setCompassUi(CompassUiBean compassUi) {
            this.compassUi = compassUi;
        }

        public void setCompleteOrOvertimeUi(CompleteOrOvertimeUiBean completeOrOvertimeUi) {
            this.completeOrOvertimeUi = completeOrOvertimeUi;
        }

        public void setLocationCardUi(LocationCardUiBean locationCardUi) {
            this.locationCardUi = locationCardUi;
        }

        public void setLocationDesUi(LocationDesUiBean locationDesUi) {
            this.locationDesUi = locationDesUi;
        }

        public void setMapUi(MapUiBean mapUi) {
            this.mapUi = mapUi;
        }

        public void setNewClueUi(NewClueUiBean newClueUi) {
            this.newClueUi = newClueUi;
        }

        public void setTopUi(TopUiBean topUi) {
            this.topUi = topUi;
        }

        /**
         * Holds eleven fields: four text styles (distance, place, unit, destination), six image
         * path strings and desc.
         */
        public static class CompassUiBean  implements Serializable{

            private String closeIconPath;
            private String compassImagePath;
            /**
             * Typed DistanceTextBeanX. This is not the LocationCardUiBean.DistanceTextBean, which
             * adds a distanceImagePath field.
             */
            private DistanceTextBeanX distanceText;
            private String desc;
            private PlaceTextBean placeText;
            private String bacImagePath;
            private String targetDirectionImagePath;
            private String navigationIconPath;
            private String helpIconPath;
            private UnitTextBean unitText;
            private DestinationTextBean destinationText;

            public String getCloseIconPath() {
                return closeIconPath;
            }

            public String getCompassImagePath() {
                return compassImagePath;
            }

            public DistanceTextBeanX getDistanceText() {
                return distanceText;
            }

            public String getDesc() {
                return desc;
            }

            public PlaceTextBean getPlaceText() {
                return placeText;
            }

            public String getBacImagePath() {
                return bacImagePath;
            }

            public String getTargetDirectionImagePath() {
                return targetDirectionImagePath;
            }

            public String getNavigationIconPath() {
                return navigationIconPath;
            }

            public String getHelpIconPath() {
                return helpIconPath;
            }

            public UnitTextBean getUnitText() {
                return unitText;
            }

            public DestinationTextBean getDestinationText() {
                return destinationText;
            }

            public void setCloseIconPath(String closeIconPath) {
                this.closeIconPath = closeIconPath;
            }

            public void setCompassImagePath(String compassImagePath) {
                this.compassImagePath = compassImagePath;
            }

            public void setDistanceText(DistanceTextBeanX distanceText) {
                this.distanceText = distanceText;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPlaceText(PlaceTextBean placeText) {
                this.placeText = placeText;
            }

            public void setBacImagePath(String bacImagePath) {
                this.bacImagePath = bacImagePath;
            }

            public void setTargetDirectionImagePath(String targetDirectionImagePath) {
                this.targetDirectionImagePath = targetDirectionImagePath;
            }

            public void setNavigationIconPath(String navigationIconPath) {
                this.navigationIconPath = navigationIconPath;
            }

            public void setHelpIconPath(String helpIconPath) {
                this.helpIconPath = helpIconPath;
            }

            public void setUnitText(UnitTextBean unitText) {
                this.unitText = unitText;
            }

            public void setDestinationText(DestinationTextBean destinationText) {
                this.destinationText = destinationText;
            }

            /**
             * Two-string style for the compass distance value.
             */
            public static class DistanceTextBeanX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Two-string style for the compass place label.
             */
            public static class PlaceTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            public static class UnitTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            public static class DestinationTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Two image paths, one for complete and one for overtime, plus desc. Neither falls back to
         * the other when null.
         */
        public static class CompleteOrOvertimeUiBean  implements Serializable{

            private String overtimeImagePath;
            private String desc;
            private String completeImagePath;

            public String getOvertimeImagePath() {
                return overtimeImagePath;
            }

            public String getDesc() {
                return desc;
            }

            public String getCompleteImagePath() {
                return completeImagePath;
            }

            public void setOvertimeImagePath(String overtimeImagePath) {
                this.overtimeImagePath = overtimeImagePath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setCompleteImagePath(String completeImagePath) {
                this.completeImagePath = completeImagePath;
            }
        }

        /**
         * Holds four text or button objects, two path strings and desc. Its descText and
         * distanceText carry extra path fields that the usual text leaves lack.
         */
        public static class LocationCardUiBean  implements Serializable{

            /**
             * An object with enabled and disabled image paths for the receive button. A reader
             * picks one by button state; nothing here decides which.
             */
            private ReceiveBtnBean receiveBtn;
            private LocationNameTextBean locationNameText;
            private String bacResourcePath;
            private String desc;
            private DescTextBean descText;
            private String compassImagePath;
            private DistanceTextBean distanceText;

            public ReceiveBtnBean getReceiveBtn() {
                return receiveBtn;
            }

            public LocationNameTextBean getLocationNameText() {
                return locationNameText;
            }

            public String getBacResourcePath() {
                return bacResourcePath;
            }

            public String getDesc() {
                return desc;
            }

            public DescTextBean getDescText() {
                return descText;
            }

            public String getCompassImagePath() {
                return compassImagePath;
            }

            public DistanceTextBean getDistanceText() {
                return distanceText;
            }

            public void setReceiveBtn(ReceiveBtnBean receiveBtn) {
                this.receiveBtn = receiveBtn;
            }

            public void setLocationNameText(LocationNameTextBean locationNameText) {
                this.locationNameText = locationNameText;
            }

            public void setBacResourcePath(String bacResourcePath) {
                this.bacResourcePath = bacResourcePath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setDescText(DescTextBean descText) {
                this.descText = descText;
            }

            public void setCompassImagePath(String compassImagePath) {
                this.compassImagePath = compassImagePath;
            }

            public void setDistanceText(DistanceTextBean distanceText) {
                this.distanceText = distanceText;
            }

            /**
             * Two image paths for the two button states, independent of each other.
             */
            public static class ReceiveBtnBean  implements Serializable{

                private String receiveBtnEnableImagePath;
                private String receiveBtnDisabledImagePath;

                public String getReceiveBtnEnableImagePath() {
                    return receiveBtnEnableImagePath;
                }

                public String getReceiveBtnDisabledImagePath() {
                    return receiveBtnDisabledImagePath;
                }

                public void setReceiveBtnEnableImagePath(String receiveBtnEnableImagePath) {
                    this.receiveBtnEnableImagePath = receiveBtnEnableImagePath;
                }

                public void setReceiveBtnDisabledImagePath(String receiveBtnDisabledImagePath) {
                    this.receiveBtnDisabledImagePath = receiveBtnDisabledImagePath;
                }
            }

            public static class LocationNameTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Has three fields instead of the usual two: besides textColor and textType it holds
             * moreIconPath. Code that copies text styles field by field must include it.
             */
            public static class DescTextBean  implements Serializable{

                private String textColor;
                private String textType;
                /**
                 * Belongs to this text style only, so a null descText also means no more icon path
                 * is available.
                 */
                private String moreIconPath;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public String getMoreIconPath() {
                    return moreIconPath;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }

                public void setMoreIconPath(String moreIconPath) {
                    this.moreIconPath = moreIconPath;
                }
            }

            /**
             * Three fields: an image path plus the usual textColor and textType. Not the same type
             * as the compass DistanceTextBeanX.
             */
            public static class DistanceTextBean  implements Serializable{

                private String distanceImagePath;
                private String textColor;
                private String textType;

                public String getDistanceImagePath() {
                    return distanceImagePath;
                }

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setDistanceImagePath(String distanceImagePath) {
                    this.distanceImagePath = distanceImagePath;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Holds a picture object, a title style, a desc text style and three strings,
         * closeBtnBacPath among them.
         */
        public static class LocationDesUiBean  implements Serializable{

            /**
             * LocationDesUiBean.PictureUiBean holds a single placeImagePath. It is a different
             * class from TaskUiBean.PictureUiBeanX, which also has corners and a stroke.
             */
            private PictureUiBean pictureUi;
            private String bacResourceImagePath;
            private String desc;
            private TitleTextBean titleText;
            private DescTextBeanX descText;
            private String closeBtnBacPath;

            public PictureUiBean getPictureUi() {
                return pictureUi;
            }

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getDesc() {
                return desc;
            }

            public TitleTextBean getTitleText() {
                return titleText;
            }

            public DescTextBeanX getDescText() {
                return descText;
            }

            public String getCloseBtnBacPath() {
                return closeBtnBacPath;
            }

            public void setPictureUi(PictureUiBean pictureUi) {
                this.pictureUi = pictureUi;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setTitleText(TitleTextBean titleText) {
                this.titleText = titleText;
            }

            public void setDescText(DescTextBeanX descText) {
                this.descText = descText;
            }

            public void setCloseBtnBacPath(String closeBtnBacPath) {
                this.closeBtnBacPath = closeBtnBacPath;
            }

            /**
             * One path field and nothing else. A null pictureUi and a pictureUi with a null
             * placeImagePath both leave the reader without an image.
             */
            public static class PictureUiBean  implements Serializable{

                private String placeImagePath;

                public String getPlaceImagePath() {
                    return placeImagePath;
                }

                public void setPlaceImagePath(String placeImagePath) {
                    this.placeImagePath = placeImagePath;
                }
            }

            /**
             * One of two nested classes named TitleTextBean; the other is under SkillBadgeUiBean.
             */
            public static class TitleTextBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Named DescTextBeanX, without the moreIconPath that LocationCardUiBean.DescTextBean
             * carries.
             */
            public static class DescTextBeanX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Holds ten fields: eight strings for images, colors and desc, and two Integer values,
         * strokeWidth and mapStyle.
         */
        public static class MapUiBean  implements Serializable{

            private String desc;
            private String myLocationImagePath;
            /**
             * Boxed Integer, so it is null until set. Assigning it to an int auto-unboxes and
             * throws NullPointerException when the value is null, so callers check before
             * unboxing.
             */
            private Integer strokeWidth;
            private String markerCompleteImagePath;
            private String markerImagePath;
            private String navigationImagePath;
            private String strokeColor;
            private String radiusFillColor;
            /**
             * Named without a Path suffix, but stored as a string like the other image fields.
             */
            private String markerWaterRipple;
            /**
             * Also a boxed Integer, so the same null unboxing rule applies. Its number is stored
             * without any range check.
             */
            private Integer mapStyle;

            public String getDesc() {
                return desc;
            }

            public String getMyLocationImagePath() {
                return myLocationImagePath;
            }

            public Integer getStrokeWidth() {
                return strokeWidth;
            }

            public String getMarkerCompleteImagePath() {
                return markerCompleteImagePath;
            }

            public String getMarkerImagePath() {
                return markerImagePath;
            }

            public String getNavigationImagePath() {
                return navigationImagePath;
            }

            public String getStrokeColor() {
                return strokeColor;
            }

            public String getRadiusFillColor() {
                return radiusFillColor;
            }

            public String getMarkerWaterRipple() {
                return markerWaterRipple;
            }

            public Integer getMapStyle() {
                return mapStyle;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setMyLocationImagePath(String myLocationImagePath) {
                this.myLocationImagePath = myLocationImagePath;
            }

            public void setStrokeWidth(Integer strokeWidth) {
                this.strokeWidth = strokeWidth;
            }

            public void setMarkerCompleteImagePath(String markerCompleteImagePath) {
                this.markerCompleteImagePath = markerCompleteImagePath;
            }

            public void setMarkerImagePath(String markerImagePath) {
                this.markerImagePath = markerImagePath;
            }

            public void setNavigationImagePath(String navigationImagePath) {
                this.navigationImagePath = navigationImagePath;
            }

            public void setStrokeColor(String strokeColor) {
                this.strokeColor = strokeColor;
            }

            public void setRadiusFillColor(String radiusFillColor) {
                this.radiusFillColor = radiusFillColor;
            }

            public void setMarkerWaterRipple(String markerWaterRipple) {
                this.markerWaterRipple = markerWaterRipple;
            }

            public void setMapStyle(Integer mapStyle) {
                this.mapStyle = mapStyle;
            }
        }

        /**
         * Holds two text or card objects and four strings: the images, the button path spelled
         * buttonjkxsPath, and desc.
         */
        public static class NewClueUiBean  implements Serializable{

            private String bacResourceImagePath;
            /**
             * The name is kept exactly as written, and so are its accessors getButtonjkxsPath and
             * setButtonjkxsPath.
             */
            private String buttonjkxsPath;
            private String bacIconPath;
            private String desc;
            private TitleTextBeanX titleText;
            private ClueCardBean clueCard;

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getButtonjkxsPath() {
                return buttonjkxsPath;
            }

            public String getBacIconPath() {
                return bacIconPath;
            }

            public String getDesc() {
                return desc;
            }

            public TitleTextBeanX getTitleText() {
                return titleText;
            }

            public ClueCardBean getClueCard() {
                return clueCard;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setButtonjkxsPath(String buttonjkxsPath) {
                this.buttonjkxsPath = buttonjkxsPath;
            }

            public void setBacIconPath(String bacIconPath) {
                this.bacIconPath = bacIconPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setTitleText(TitleTextBeanX titleText) {
                this.titleText = titleText;
            }

            public void setClueCard(ClueCardBean clueCard) {
                this.clueCard = clueCard;
            }

            public static class TitleTextBeanX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Holds one image path and two text styles, cardTitleText and cardTitleContent.
             * Despite its name, cardTitleContent is the content style, separate from the title.
             */
            public static class ClueCardBean  implements Serializable{

                private String cardBacResourceImagePath;
                private CardTitleTextBean cardTitleText;
                private CardTitleContentBean cardTitleContent;

                public String getCardBacResourceImagePath() {
                    return cardBacResourceImagePath;
                }

                public CardTitleTextBean getCardTitleText() {
                    return cardTitleText;
                }

                public CardTitleContentBean getCardTitleContent() {
                    return cardTitleContent;
                }

                public void setCardBacResourceImagePath(String cardBacResourceImagePath) {
                    this.cardBacResourceImagePath = cardBacResourceImagePath;
                }

                public void setCardTitleText(CardTitleTextBean cardTitleText) {
                    this.cardTitleText = cardTitleText;
                }

                public void setCardTitleContent(CardTitleContentBean cardTitleContent) {
                    this.cardTitleContent = cardTitleContent;
                }

                public static class CardTitleTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class CardTitleContentBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Holds five element objects (exit button, score, progress, time, new clue) plus desc.
         */
        public static class TopUiBean  implements Serializable{

            private String desc;
            private ExitBtnBean exitBtn;
            private ScoreBean score;
            private ProgressBean progress;
            private TimeBean time;
            private NewClueBean newClue;

            public String getDesc() {
                return desc;
            }

            public ExitBtnBean getExitBtn() {
                return exitBtn;
            }

            public ScoreBean getScore() {
                return score;
            }

            public ProgressBean getProgress() {
                return progress;
            }

            public TimeBean getTime() {
                return time;
            }

            public NewClueBean getNewClue() {
                return newClue;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setExitBtn(ExitBtnBean exitBtn) {
                this.exitBtn = exitBtn;
            }

            public void setScore(ScoreBean score) {
                this.score = score;
            }

            public void setProgress(ProgressBean progress) {
                this.progress = progress;
            }

            public void setTime(TimeBean time) {
                this.time = time;
            }

            public void setNewClue(NewClueBean newClue) {
                this.newClue = newClue;
            }

            /**
             * Holds a single field named only path, so the exit button image is read with
             * getTopUi().getExitBtn().getPath().
             */
            public static class ExitBtnBean  implements Serializable{

                private String path;

                public String getPath() {
                    return path;
                }

                public void setPath(String path) {
                    this.path = path;
                }
            }

            /**
             * Holds a text style object alongside two strings, scoreImagepath and scoreTextWords,
             * plus desc.
             */
            public static class ScoreBean  implements Serializable{

                private String desc;
                /**
                 * Spelled with a lowercase p in Imagepath, and its accessors follow that spelling,
                 * so the getter is getScoreImagepath, not getScoreImagePath.
                 */
                private String scoreImagepath;
                /**
                 * A plain string stored next to the scoreText style object. The two are
                 * independent: one holds words, the other holds color and type.
                 */
                private String scoreTextWords;
                private ScoreTextBean scoreText;

                public String getDesc() {
                    return desc;
                }

                public String getScoreImagepath() {
                    return scoreImagepath;
                }

                public String getScoreTextWords() {
                    return scoreTextWords;
                }

                public ScoreTextBean getScoreText() {
                    return scoreText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setScoreImagepath(String scoreImagepath) {
                    this.scoreImagepath = scoreImagepath;
                }

                public void setScoreTextWords(String scoreTextWords) {
                    this.scoreTextWords = scoreTextWords;
                }

                public void setScoreText(ScoreTextBean scoreText) {
                    this.scoreText = scoreText;
                }

                public static class ScoreTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds two color strings, a text style and a shadow object, plus desc. Unlike
             * ProgressBeanX under MediaUiBean, it has no time text or controller path.
             */
            public static class ProgressBean  implements Serializable{

                /**
                 * A color kept as a plain string, paired with frontResourceColor. Both are stored
                 * without any format check.
                 */
                private String bacResourceColor;
                private String desc;
                private String frontResourceColor;
                private ProgressTextBean progressText;
                /**
                 * The shadow is an object of its own, so a null shadow means none of its offsets,
                 * color or blur is available.
                 */
                private ShadowBean shadow;

                public String getBacResourceColor() {
                    return bacResourceColor;
                }

                public String getDesc() {
                    return desc;
                }

                public String getFrontResourceColor() {
                    return frontResourceColor;
                }

                public ProgressTextBean getProgressText() {
                    return progressText;
                }

                public ShadowBean getShadow() {
                    return shadow;
                }

                public void setBacResourceColor(String bacResourceColor) {
                    this.bacResourceColor = bacResourceColor;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setFrontResourceColor(String frontResourceColor) {
                    this.frontResourceColor = frontResourceColor;
                }

                public void setProgressText(ProgressTextBean progressText) {
                    this.progressText = progressText;
                }

                public void setShadow(ShadowBean shadow) {
                    this.shadow = shadow;
                }

                public static class ProgressTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Three boxed Integers and one color string. Each Integer is null until set and
                 * throws NullPointerException if unboxed while null.
                 */
                public static class ShadowBean  implements Serializable{

                    /**
                     * offsetY is declared before offsetX; the order does not matter, since each
                     * value has its own accessor.
                     */
                    private Integer offsetY;
                    private Integer offsetX;
                    private String color;
                    private Integer blur;

                    public Integer getOffsetY() {
                        return offsetY;
                    }

                    public Integer getOffsetX() {
                        return offsetX;
                    }

                    public String getColor() {
                        return color;
                    }

                    public Integer getBlur() {
                        return blur;
                    }

                    public void setOffsetY(Integer offsetY) {
                        this.offsetY = offsetY;
                    }

                    public void setOffsetX(Integer offsetX) {
                        this.offsetX = offsetX;
                    }

                    public void setColor(String color) {
                        this.color = color;
                    }

                    public void setBlur(Integer blur) {
                        this.blur = blur;
                    }
                }
            }

            /**
             * Holds only desc and one text style for the time display.
             */
            public static class TimeBean  implements Serializable{

                private String desc;
                private TimeTextBean timeText;

                public String getDesc() {
                    return desc;
                }

                public TimeTextBean getTimeText() {
                    return timeText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTimeText(TimeTextBean timeText) {
                    this.timeText = timeText;
                }

                public static class TimeTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds two text styles (clue count and clue description) and three strings. This
             * top-bar clue element is separate from the full NewClueUiBean view.
             */
            public static class NewClueBean  implements Serializable{

                private String clueBacResourcePath;
                private String desc;
                private String clueImagePath;
                private ClueNumTextBean clueNumText;
                private ClueDesTextBean clueDesText;

                public String getClueBacResourcePath() {
                    return clueBacResourcePath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getClueImagePath() {
                    return clueImagePath;
                }

                public ClueNumTextBean getClueNumText() {
                    return clueNumText;
                }

                public ClueDesTextBean getClueDesText() {
                    return clueDesText;
                }

                public void setClueBacResourcePath(String clueBacResourcePath) {
                    this.clueBacResourcePath = clueBacResourcePath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setClueImagePath(String clueImagePath) {
                    this.clueImagePath = clueImagePath;
                }

                public void setClueNumText(ClueNumTextBean clueNumText) {
                    this.clueNumText = clueNumText;
                }

                public void setClueDesText(ClueDesTextBean clueDesText) {
                    this.clueDesText = clueDesText;
                }

                public static class ClueNumTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class ClueDesTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }
    }

    /**
     * Holds a task card, a location name style and four strings: the image, exit and back paths,
     * and desc.
     */
    public static class NineGridUiBean  implements Serializable{

        private String bacResourceImagePath;
        /**
         * Path to a task name style: getNineGridUi().getTaskCard().getTaskName().getTextColor().
         */
        private TaskCardBean taskCard;
        private String desc;
        private LocationNameTextBeanX locationNameText;
        private String exitBtnPath;
        private String backBtnPath;

        public String getBacResourceImagePath() {
            return bacResourceImagePath;
        }

        public TaskCardBean getTaskCard() {
            return taskCard;
        }

        public String getDesc() {
            return desc;
        }

        public LocationNameTextBeanX getLocationNameText() {
            return locationNameText;
        }

        public String getExitBtnPath() {
            return exitBtnPath;
        }

        public String getBackBtnPath() {
            return backBtnPath;
        }

        public void setBacResourceImagePath(String bacResourceImagePath) {
            this.bacResourceImagePath = bacResourceImagePath;
        }

        public void setTaskCard(TaskCardBean taskCard) {
            this.taskCard = taskCard;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setLocationNameText(LocationNameTextBeanX locationNameText) {
            this.locationNameText = locationNameText;
        }

        public void setExitBtnPath(String exitBtnPath) {
            this.exitBtnPath = exitBtnPath;
        }

        public void setBackBtnPath(String backBtnPath) {
            this.backBtnPath = backBtnPath;
        }

        /**
         * Holds three objects (task type icons, task name style, score text style) and two path
         * strings.
         */
        public static class TaskCardBean  implements Serializable{

            private TaskTypeBean taskType;
            private String scoreIconPath;
            private TaskNameBean taskName;
            private ScoreTextBeanX scoreText;
            private String taskBacImagePath;

            public TaskTypeBean getTaskType() {
                return taskType;
            }

            public String getScoreIconPath() {
                return scoreIconPath;
            }

            public TaskNameBean getTaskName() {
                return taskName;
            }

            public ScoreTextBeanX getScoreText() {
                return scoreText;
            }

            public String getTaskBacImagePath() {
                return taskBacImagePath;
            }

            public void setTaskType(TaskTypeBean taskType) {
                this.taskType = taskType;
            }

            public void setScoreIconPath(String scoreIconPath) {
                this.scoreIconPath = scoreIconPath;
            }

            public void setTaskName(TaskNameBean taskName) {
                this.taskName = taskName;
            }

            public void setScoreText(ScoreTextBeanX scoreText) {
                this.scoreText = scoreText;
            }

            public void setTaskBacImagePath(String taskBacImagePath) {
                this.taskBacImagePath = taskBacImagePath;
            }

            /**
             * Two icon paths, one for completed and one for skipped. Neither falls back to the
             * other when null.
             */
            public static class TaskTypeBean  implements Serializable{

                private String completedIconPath;
                private String skippedIconPath;

                public String getCompletedIconPath() {
                    return completedIconPath;
                }

                public String getSkippedIconPath() {
                    return skippedIconPath;
                }

                public void setCompletedIconPath(String completedIconPath) {
                    this.completedIconPath = completedIconPath;
                }

                public void setSkippedIconPath(String skippedIconPath) {
                    this.skippedIconPath = skippedIconPath;
                }
            }

            public static class TaskNameBean  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            public static class ScoreTextBeanX  implements Serializable{

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Named LocationNameTextBeanX, a distinct type from
         * LocationCardUiBean.LocationNameTextBean with the same two fields.
         */
        public static class LocationNameTextBeanX  implements Serializable{

            private String textColor;
            private String textType;

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }
    }

    /**
     * Holds thirteen fields: seven objects (answer, picture, task title, tip content dialog,
     * media, task content text, confirm tip dialog) and six strings, desc included.
     */
    public static class TaskUiBean  implements Serializable{

        /**
         * The widest branch: twelve answer-type objects plus desc under one field. A null answerUi
         * makes all of them unreachable.
         */
        private AnswerUiBean answerUi;
        private String compassIconPath;
        /**
         * Typed PictureUiBeanX, which carries corners and a stroke, unlike the map's
         * PictureUiBean.
         */
        private PictureUiBeanX pictureUi;
        private String desc;
        private TaskTitleUiBean taskTitleUi;
        private String tipIconPath;
        private String bacResourceImagePath;
        private TipContentDialogBean tipContentDialog;
        private MediaUiBean mediaUi;
        private TaskContentTextBean taskContentText;
        private String skipIconPath;
        private ConfirmTipDialogBean confirmTipDialog;
        private String exitBtnPath;

        public AnswerUiBean getAnswerUi() {
            return answerUi;
        }

        public String getCompassIconPath() {
            return compassIconPath;
        }

        public PictureUiBeanX getPictureUi() {
            return pictureUi;
        }

        public String getDesc() {
            return desc;
        }

        public TaskTitleUiBean getTaskTitleUi() {
            return taskTitleUi;
        }

        public String getTipIconPath() {
            return tipIconPath;
        }

        public String getBacResourceImagePath() {
            return bacResourceImagePath;
        }

        public TipContentDialogBean getTipContentDialog() {
            return tipContentDialog;
        }

        public MediaUiBean getMediaUi() {
            return mediaUi;
        }

        public TaskContentTextBean getTaskContentText() {
            return taskContentText;
        }

        public String getSkipIconPath() {
            return skipIconPath;
        }

        public ConfirmTipDialogBean getConfirmTipDialog() {
            return confirmTipDialog;
        }

        public String getExitBtnPath() {
            return exitBtnPath;
        }

        public void setAnswerUi(AnswerUiBean answerUi) {
            this.answerUi = answerUi;
        }

        public void setCompassIconPath(String compassIconPath) {
            this.compassIconPath = compassIconPath;
        }

        public void setPictureUi(PictureUiBeanX pictureUi) {
            this.pictureUi = pictureUi;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setTaskTitleUi(TaskTitleUiBean taskTitleUi) {
            this.taskTitleUi = taskTitleUi;
        }

        public void setTipIconPath(String tipIconPath) {
            this.tipIconPath = tipIconPath;
        }

        public void setBacResourceImagePath(String bacResourceImagePath) {
            this.bacResourceImagePath = bacResourceImagePath;
        }

        public void setTipContentDialog(TipContentDialogBean tipContentDialog) {
            this.tipContentDialog = tipContentDialog;
        }

        public void setMediaUi(MediaUiBean mediaUi) {
            this.mediaUi = mediaUi;
        }

        public void setTaskContentText(TaskContentTextBean taskContentText) {
            this.taskContentText = taskContentText;
        }

        public void setSkipIconPath(String skipIconPath) {
            this.skipIconPath = skipIconPath;
        }

        public void setConfirmTipDialog(ConfirmTipDialogBean confirmTipDialog) {
            this.confirmTipDialog = confirmTipDialog;
        }

        public void setExitBtnPath(String exitBtnPath) {
            this.exitBtnPath = exitBtnPath;
        }

        /**
         * Holds twelve answer-type objects and desc. A skin can set any subset; each unset one
         * stays null.
         */
        public static class AnswerUiBean  implements Serializable{

            /**
             * Path to the option text color:
             * getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionText().getTextColor(). That
             * is five getters from the root, and each one may return null.
             */
            private ChoiceQuestionUiBean choiceQuestionUi;
            private NumWheelUiBean numWheelUi;
            private ResultDialogUiBean resultDialogUi;
            private QaUiBean qaUi;
            private QrCodeUiBean qrCodeUi;
            private TakePhotoUiBean takePhotoUi;
            private SignInUiBean signInUi;
            /**
             * Its type and accessors are spelled TakeVideoe, with a trailing e, so callers use
             * getTakeVideoeUi. Inside that class the icon field is spelled takeVideoIconPath,
             * without the e.
             */
            private TakeVideoeUiBean takeVideoeUi;
            private SkipConfirmDialogUiBean skipConfirmDialogUi;
            private String desc;
            private GuessWordsUiBean guessWordsUi;
            private ArUiBean arUi;
            private QuickspotUiBean quickspotUi;

            public ChoiceQuestionUiBean getChoiceQuestionUi() {
                return choiceQuestionUi;
            }

            public NumWheelUiBean getNumWheelUi() {
                return numWheelUi;
            }

            public ResultDialogUiBean getResultDialogUi() {
                return resultDialogUi;
            }

            public QaUiBean getQaUi() {
                return qaUi;
            }

            public QrCodeUiBean getQrCodeUi() {
                return qrCodeUi;
            }

            public TakePhotoUiBean getTakePhotoUi() {
                return takePhotoUi;
            }

            public SignInUiBean getSignInUi() {
                return signInUi;
            }

            public TakeVideoeUiBean getTakeVideoeUi() {
                return takeVideoeUi;
            }

            public SkipConfirmDialogUiBean getSkipConfirmDialogUi() {
                return skipConfirmDialogUi;
            }

            public String getDesc() {
                return desc;
            }

            public GuessWordsUiBean getGuessWordsUi() {
                return guessWordsUi;
            }

            public ArUiBean getArUi() {
                return arUi;
            }

            public QuickspotUiBean getQuickspotUi() {
                return quickspotUi;
            }

            public void setChoiceQuestionUi(ChoiceQuestionUiBean choiceQuestionUi) {
                this.choiceQuestionUi = choiceQuestionUi;
            }

            public void setNumWheelUi(NumWheelUiBean numWheelUi) {
                this.numWheelUi = numWheelUi;
            }

            public void setResultDialogUi(ResultDialogUiBean resultDialogUi) {
                this.resultDialogUi = resultDialogUi;
            }

            public void setQaUi(QaUiBean qaUi) {
                this.qaUi = qaUi;
            }

            public void setQrCodeUi(QrCodeUiBean qrCodeUi) {
                this.qrCodeUi = qrCodeUi;
            }

            public void setTakePhotoUi(TakePhotoUiBean takePhotoUi) {
                this.takePhotoUi = takePhotoUi;
            }

            public void setSignInUi(SignInUiBean signInUi) {
                this.signInUi = signInUi;
            }

            public void setTakeVideoeUi(TakeVideoeUiBean takeVideoeUi) {
                this.takeVideoeUi = takeVideoeUi;
            }

            public void setSkipConfirmDialogUi(SkipConfirmDialogUiBean skipConfirmDialogUi) {
                this.skipConfirmDialogUi = skipConfirmDialogUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setGuessWordsUi(GuessWordsUiBean guessWordsUi) {
                this.guessWordsUi = guessWordsUi;
            }

            public void setArUi(ArUiBean arUi) {
                this.arUi = arUi;
            }

            public void setQuickspotUi(QuickspotUiBean quickspotUi) {
                this.quickspotUi = quickspotUi;
            }

            /**
             * Holds one text style and four strings: two right-slip paths, the option image path
             * and desc.
             */
            public static class ChoiceQuestionUiBean  implements Serializable{

                private String desc;
                private OptionTextBean optionText;
                /**
                 * Paired with rightSlipCoverImagePath. The two are separate paths with no default
                 * between them.
                 */
                private String rightSlipIconPath;
                private String optionBacImagePath;
                private String rightSlipCoverImagePath;

                public String getDesc() {
                    return desc;
                }

                public OptionTextBean getOptionText() {
                    return optionText;
                }

                public String getRightSlipIconPath() {
                    return rightSlipIconPath;
                }

                public String getOptionBacImagePath() {
                    return optionBacImagePath;
                }

                public String getRightSlipCoverImagePath() {
                    return rightSlipCoverImagePath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setOptionText(OptionTextBean optionText) {
                    this.optionText = optionText;
                }

                public void setRightSlipIconPath(String rightSlipIconPath) {
                    this.rightSlipIconPath = rightSlipIconPath;
                }

                public void setOptionBacImagePath(String optionBacImagePath) {
                    this.optionBacImagePath = optionBacImagePath;
                }

                public void setRightSlipCoverImagePath(String rightSlipCoverImagePath) {
                    this.rightSlipCoverImagePath = rightSlipCoverImagePath;
                }

                public static class OptionTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds desc, a tip text style and an object of per-count image paths.
             */
            public static class NumWheelUiBean  implements Serializable{

                private String desc;
                private TipTextBeanX tipText;
                /**
                 * Unlike the many String fields of this name, this one is an object holding four
                 * paths. Code expecting a string here will not compile.
                 */
                private BacResourceImagePathBean bacResourceImagePath;

                public String getDesc() {
                    return desc;
                }

                public TipTextBeanX getTipText() {
                    return tipText;
                }

                public BacResourceImagePathBean getBacResourceImagePath() {
                    return bacResourceImagePath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTipText(TipTextBeanX tipText) {
                    this.tipText = tipText;
                }

                public void setBacResourceImagePath(BacResourceImagePathBean bacResourceImagePath) {
                    this.bacResourceImagePath = bacResourceImagePath;
                }

                public static class TipTextBeanX  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Four separate fields for counts two to five, declared as three, two, five, four.
                 * There is no field for any other count, so a reader choosing by a number must map
                 * it to one of these names itself.
                 */
                public static class BacResourceImagePathBean  implements Serializable{

                    private String threeBacPath;
                    private String twoBacPath;
                    private String fiveBacPath;
                    private String fourBacPath;

                    public String getThreeBacPath() {
                        return threeBacPath;
                    }

                    public String getTwoBacPath() {
                        return twoBacPath;
                    }

                    public String getFiveBacPath() {
                        return fiveBacPath;
                    }

                    public String getFourBacPath() {
                        return fourBacPath;
                    }

                    public void setThreeBacPath(String threeBacPath) {
                        this.threeBacPath = threeBacPath;
                    }

                    public void setTwoBacPath(String twoBacPath) {
                        this.twoBacPath = twoBacPath;
                    }

                    public void setFiveBacPath(String fiveBacPath) {
                        this.fiveBacPath = fiveBacPath;
                    }

                    public void setFourBacPath(String fourBacPath) {
                        this.fourBacPath = fourBacPath;
                    }
                }
            }

            /**
             * Holds a correct view, a fail view and desc. The two views are independent, and
             * either may be null.
             */
            public static class ResultDialogUiBean  implements Serializable{

                private CorrectUiBean correctUi;
                private FailUiBean failUi;
                private String desc;

                public CorrectUiBean getCorrectUi() {
                    return correctUi;
                }

                public FailUiBean getFailUi() {
                    return failUi;
                }

                public String getDesc() {
                    return desc;
                }

                public void setCorrectUi(CorrectUiBean correctUi) {
                    this.correctUi = correctUi;
                }

                public void setFailUi(FailUiBean failUi) {
                    this.failUi = failUi;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                /**
                 * Holds five fields: a score text style and four path strings (correct icon,
                 * bacPath, button path, score icon).
                 */
                public static class CorrectUiBean  implements Serializable{

                    private ScoreTextBeanXXX scoreText;
                    private String correctIconPath;
                    private String bacPath;
                    private String btnPath;
                    private String scoreIconPath;

                    public ScoreTextBeanXXX getScoreText() {
                        return scoreText;
                    }

                    public String getCorrectIconPath() {
                        return correctIconPath;
                    }

                    public String getBacPath() {
                        return bacPath;
                    }

                    public String getBtnPath() {
                        return btnPath;
                    }

                    public String getScoreIconPath() {
                        return scoreIconPath;
                    }

                    public void setScoreText(ScoreTextBeanXXX scoreText) {
                        this.scoreText = scoreText;
                    }

                    public void setCorrectIconPath(String correctIconPath) {
                        this.correctIconPath = correctIconPath;
                    }

                    public void setBacPath(String bacPath) {
                        this.bacPath = bacPath;
                    }

                    public void setBtnPath(String btnPath) {
                        this.btnPath = btnPath;
                    }

                    public void setScoreIconPath(String scoreIconPath) {
                        this.scoreIconPath = scoreIconPath;
                    }

                    public static class ScoreTextBeanXXX  implements Serializable{

                        private String textColor;
                        private String textType;

                        public String getTextColor() {
                            return textColor;
                        }

                        public String getTextType() {
                            return textType;
                        }

                        public void setTextColor(String textColor) {
                            this.textColor = textColor;
                        }

                        public void setTextType(String textType) {
                            this.textType = textType;
                        }
                    }
                }

                /**
                 * Holds only two paths, failIconPath and bacPath. It has no score text or button,
                 * unlike CorrectUiBean.
                 */
                public static class FailUiBean  implements Serializable{

                    private String failIconPath;
                    private String bacPath;

                    public String getFailIconPath() {
                        return failIconPath;
                    }

                    public String getBacPath() {
                        return bacPath;
                    }

                    public void setFailIconPath(String failIconPath) {
                        this.failIconPath = failIconPath;
                    }

                    public void setBacPath(String bacPath) {
                        this.bacPath = bacPath;
                    }
                }
            }

            /**
             * Holds two text styles (formal and tip), two icon paths, desc and cursorColor.
             */
            public static class QaUiBean  implements Serializable{

                private String qaIconPath;
                private String confirmIconPath;
                private FormalTextBean formalText;
                private String desc;
                private TipTextBean tipText;
                /**
                 * A color kept as a plain string on the answer view itself, not inside either text
                 * style.
                 */
                private String cursorColor;

                public String getQaIconPath() {
                    return qaIconPath;
                }

                public String getConfirmIconPath() {
                    return confirmIconPath;
                }

                public FormalTextBean getFormalText() {
                    return formalText;
                }

                public String getDesc() {
                    return desc;
                }

                public TipTextBean getTipText() {
                    return tipText;
                }

                public String getCursorColor() {
                    return cursorColor;
                }

                public void setQaIconPath(String qaIconPath) {
                    this.qaIconPath = qaIconPath;
                }

                public void setConfirmIconPath(String confirmIconPath) {
                    this.confirmIconPath = confirmIconPath;
                }

                public void setFormalText(FormalTextBean formalText) {
                    this.formalText = formalText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTipText(TipTextBean tipText) {
                    this.tipText = tipText;
                }

                public void setCursorColor(String cursorColor) {
                    this.cursorColor = cursorColor;
                }

                public static class FormalTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class TipTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * One icon path plus desc.
             */
            public static class QrCodeUiBean  implements Serializable{

                private String qrIconPath;
                private String desc;

                public String getQrIconPath() {
                    return qrIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setQrIconPath(String qrIconPath) {
                    this.qrIconPath = qrIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            public static class TakePhotoUiBean  implements Serializable{

                private String takePhotoIconPath;
                private String desc;

                public String getTakePhotoIconPath() {
                    return takePhotoIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setTakePhotoIconPath(String takePhotoIconPath) {
                    this.takePhotoIconPath = takePhotoIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            public static class SignInUiBean  implements Serializable{

                private String signInPath;
                private String desc;

                public String getSignInPath() {
                    return signInPath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setSignInPath(String signInPath) {
                    this.signInPath = signInPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * The class name keeps the trailing e, while its field is spelled takeVideoIconPath.
             * Both spellings are kept as they stand in all accessors.
             */
            public static class TakeVideoeUiBean  implements Serializable{

                private String takeVideoIconPath;
                private String desc;

                public String getTakeVideoIconPath() {
                    return takeVideoIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setTakeVideoIconPath(String takeVideoIconPath) {
                    this.takeVideoIconPath = takeVideoIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * Holds a text style and four strings: bacPath, guessIconPath, desc and skipIconPath.
             */
            public static class SkipConfirmDialogUiBean  implements Serializable{

                private TextBean text;
                private String bacPath;
                private String guessIconPath;
                private String desc;
                /**
                 * Separate from TaskUiBean.skipIconPath, which lives on a different object.
                 * Setting one leaves the other unchanged.
                 */
                private String skipIconPath;

                public TextBean getText() {
                    return text;
                }

                public String getBacPath() {
                    return bacPath;
                }

                public String getGuessIconPath() {
                    return guessIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getSkipIconPath() {
                    return skipIconPath;
                }

                public void setText(TextBean text) {
                    this.text = text;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setGuessIconPath(String guessIconPath) {
                    this.guessIconPath = guessIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setSkipIconPath(String skipIconPath) {
                    this.skipIconPath = skipIconPath;
                }

                public static class TextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds eight fields: two text styles (spare and select) and six strings covering
             * select, unselect, spare select, spare normal, delete and desc.
             */
            public static class GuessWordsUiBean  implements Serializable{

                /**
                 * One of four show-icon paths. selectShowIconPath and unSelectShowIconPath form
                 * one pair, and the two spare paths form another; all four are independent
                 * strings.
                 */
                private String selectShowIconPath;
                private SpareTextBean spareText;
                private SelectTextBean selectText;
                private String spareSelectShowIconPath;
                private String spareNormalShowIconPath;
                private String unSelectShowIconPath;
                private String desc;
                private String deleteIconPath;

                public String getSelectShowIconPath() {
                    return selectShowIconPath;
                }

                public SpareTextBean getSpareText() {
                    return spareText;
                }

                public SelectTextBean getSelectText() {
                    return selectText;
                }

                public String getSpareSelectShowIconPath() {
                    return spareSelectShowIconPath;
                }

                public String getSpareNormalShowIconPath() {
                    return spareNormalShowIconPath;
                }

                public String getUnSelectShowIconPath() {
                    return unSelectShowIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getDeleteIconPath() {
                    return deleteIconPath;
                }

                public void setSelectShowIconPath(String selectShowIconPath) {
                    this.selectShowIconPath = selectShowIconPath;
                }

                public void setSpareText(SpareTextBean spareText) {
                    this.spareText = spareText;
                }

                public void setSelectText(SelectTextBean selectText) {
                    this.selectText = selectText;
                }

                public void setSpareSelectShowIconPath(String spareSelectShowIconPath) {
                    this.spareSelectShowIconPath = spareSelectShowIconPath;
                }

                public void setSpareNormalShowIconPath(String spareNormalShowIconPath) {
                    this.spareNormalShowIconPath = spareNormalShowIconPath;
                }

                public void setUnSelectShowIconPath(String unSelectShowIconPath) {
                    this.unSelectShowIconPath = unSelectShowIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setDeleteIconPath(String deleteIconPath) {
                    this.deleteIconPath = deleteIconPath;
                }

                public static class SpareTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                public static class SelectTextBean  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * One icon path plus desc, with the same shape as QrCodeUiBean and the other
             * single-icon answer types, but a distinct type.
             */
            public static class ArUiBean  implements Serializable{

                private String arIconPath;
                private String desc;

                public String getArIconPath() {
                    return arIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setArIconPath(String arIconPath) {
                    this.arIconPath = arIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * Holds two paths (confirm icon and place image) and desc.
             */
            public static class QuickspotUiBean  implements Serializable{

                private String confirmIconPath;
                private String placeImagePath;
                private String desc;

                public String getConfirmIconPath() {
                    return confirmIconPath;
                }

                public String getPlaceImagePath() {
                    return placeImagePath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setConfirmIconPath(String confirmIconPath) {
                    this.confirmIconPath = confirmIconPath;
                }

                public void setPlaceImagePath(String placeImagePath) {
                    this.placeImagePath = placeImagePath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }
        }

        /**
         * Holds a boxed Integer corners value, a stroke object and two strings. corners is null
         * until set, so unboxing it to an int needs a null check first.
         */
        public static class PictureUiBeanX  implements Serializable{

            /**
             * Stored without a range check, so any Integer is kept, negative values included.
             */
            private Integer corners;
            private StrokeBean stroke;
            private String desc;
            private String placeImagePath;

            public Integer getCorners() {
                return corners;
            }

            public StrokeBean getStroke() {
                return stroke;
            }

            public String getDesc() {
                return desc;
            }

            public String getPlaceImagePath() {
                return placeImagePath;
            }

            public void setCorners(Integer corners) {
                this.corners = corners;
            }

            public void setStroke(StrokeBean stroke) {
                this.stroke = stroke;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPlaceImagePath(String placeImagePath) {
                this.placeImagePath = placeImagePath;
            }

            /**
             * A line color string and a boxed Integer line width. It has the same shape as
             * MediaUiBean.StrokeBeanX but is a separate type.
             */
            public static class StrokeBean  implements Serializable{

                private String lineColor;
                private Integer lineWidth;

                public String getLineColor() {
                    return lineColor;
                }

                public Integer getLineWidth() {
                    return lineWidth;
                }

                public void setLineColor(String lineColor) {
                    this.lineColor = lineColor;
                }

                public void setLineWidth(Integer lineWidth) {
                    this.lineWidth = lineWidth;
                }
            }
        }

        /**
         * Holds two text styles and a score icon path. It has no desc field, unlike most sections
         * here.
         */
        public static class TaskTitleUiBean implements Serializable {

            private NameTextBean nameText;
            private ScoreTextBeanXX scoreText;
            private String scoreIconPath;

            public NameTextBean getNameText() {
                return nameText;
            }

            public ScoreTextBeanXX getScoreText() {
                return scoreText;
            }

            public String getScoreIconPath() {
                return scoreIconPath;
            }

            public void setNameText(NameTextBean nameText) {
                this.nameText = nameText;
            }

            public void setScoreText(ScoreTextBeanXX scoreText) {
                this.scoreText = scoreText;
            }

            public void setScoreIconPath(String scoreIconPath) {
                this.scoreIconPath = scoreIconPath;
            }

            public static class NameTextBean implements Serializable {

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            public static class ScoreTextBeanXX implements Serializable {

                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Only two path strings, bacResourceImagePath and closeIconPath.
         */
        public static class TipContentDialogBean implements Serializable {

            private String bacResourceImagePath;
            private String closeIconPath;

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getCloseIconPath() {
                return closeIconPath;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setCloseIconPath(String closeIconPath) {
                this.closeIconPath = closeIconPath;
            }
        }

        /**
         * Holds eight fields: a boxed Integer corners value, a stroke object, a progress object
         * and five strings for the screen icon, play icon, place image, audio image and desc.
         */
        public static class MediaUiBean  implements Serializable{

            private Integer corners;
            private StrokeBeanX stroke;
            private String screenIconPath;
            private String desc;
            private String playIconPath;
            /**
             * Typed ProgressBeanX. It carries a time text style and a controller path that the top
             * bar's ProgressBean lacks.
             */
            private ProgressBeanX progress;
            private String placeImagePath;
            private String audioBacImagePath;

            public Integer getCorners() {
                return corners;
            }

            public StrokeBeanX getStroke() {
                return stroke;
            }

            public String getScreenIconPath() {
                return screenIconPath;
            }

            public String getDesc() {
                return desc;
            }

            public String getPlayIconPath() {
                return playIconPath;
            }

            public ProgressBeanX getProgress() {
                return progress;
            }

            public String getPlaceImagePath() {
                return placeImagePath;
            }

            public String getAudioBacImagePath() {
                return audioBacImagePath;
            }

            public void setCorners(Integer corners) {
                this.corners = corners;
            }

            public void setStroke(StrokeBeanX stroke) {
                this.stroke = stroke;
            }

            public void setScreenIconPath(String screenIconPath) {
                this.screenIconPath = screenIconPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPlayIconPath(String playIconPath) {
                this.playIconPath = playIconPath;
            }

            public void setProgress(ProgressBeanX progress) {
                this.progress = progress;
            }

            public void setPlaceImagePath(String placeImagePath) {
                this.placeImagePath = placeImagePath;
            }

            public void setAudioBacImagePath(String audioBacImagePath) {
                this.audioBacImagePath = audioBacImagePath;
            }

            /**
             * Same line color and line width pair as StrokeBean. lineWidth is a boxed Integer that
             * may be null.
             */
            public static class StrokeBeanX  implements Serializable{

                private String lineColor;
                private Integer lineWidth;

                public String getLineColor() {
                    return lineColor;
                }

                public Integer getLineWidth() {
                    return lineWidth;
                }

                public void setLineColor(String lineColor) {
                    this.lineColor = lineColor;
                }

                public void setLineWidth(Integer lineWidth) {
                    this.lineWidth = lineWidth;
                }
            }

            /**
             * Holds two color strings, a time text style and a controller path.
             */
            public static class ProgressBeanX  implements Serializable{

                private String bacResourceColor;
                private TimeTextBeanX timeText;
                private String frontResourceColor;
                /**
                 * Spelled with an underscore, and its accessors follow it as
                 * getButton_controllerPath and setButton_controllerPath.
                 */
                private String button_controllerPath;

                public String getBacResourceColor() {
                    return bacResourceColor;
                }

                public TimeTextBeanX getTimeText() {
                    return timeText;
                }

                public String getFrontResourceColor() {
                    return frontResourceColor;
                }

                public String getButton_controllerPath() {
                    return button_controllerPath;
                }

                public void setBacResourceColor(String bacResourceColor) {
                    this.bacResourceColor = bacResourceColor;
                }

                public void setTimeText(TimeTextBeanX timeText) {
                    this.timeText = timeText;
                }

                public void setFrontResourceColor(String frontResourceColor) {
                    this.frontResourceColor = frontResourceColor;
                }

                public void setButton_controllerPath(String button_controllerPath) {
                    this.button_controllerPath = button_controllerPath;
                }

                public static class TimeTextBeanX  implements Serializable{

                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Holds textColor and textType directly, as the leaf text classes do, plus a desc field
         * those leaves lack.
         */
        public static class TaskContentTextBean  implements Serializable{

            private String textColor;
            private String textType;
            private String desc;

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public String getDesc() {
                return desc;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }

        /**
         * Holds four strings: the confirm and cancel icon paths, an image path and scoreIcon.
         */
        public static class ConfirmTipDialogBean  implements Serializable{

            private String confirmTipIconPath;
            private String bacResourceImagePath;
            private String cancelTipIconPath;
            /**
             * Unlike its siblings, the name has no Path suffix. It is still a plain string stored
             * as given.
             */
            private String scoreIcon;

            public String getConfirmTipIconPath() {
                return confirmTipIconPath;
            }

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getCancelTipIconPath() {
                return cancelTipIconPath;
            }

            /**
             * Read with getScoreIcon(), without Path. This is the accessor callers must use for
             * it.
             */
            public String getScoreIcon() {
                return scoreIcon;
            }

            public void setConfirmTipIconPath(String confirmTipIconPath) {
                this.confirmTipIconPath = confirmTipIconPath;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setCancelTipIconPath(String cancelTipIconPath) {
                this.cancelTipIconPath = cancelTipIconPath;
            }

            public void setScoreIcon(String scoreIcon) {
                this.scoreIcon = scoreIcon;
            }
        }
    }
}
