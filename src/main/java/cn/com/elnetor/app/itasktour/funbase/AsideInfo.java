/*
 * Holds one narration page: speaker name, avatar, text and voice URL, all fixed at construction.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 旁白的一页：说话人、头像、文字和配音。由任务的旁白 JSON 解析得到，长文字分页时每页一个。
 */
public class AsideInfo {

    /**
     * The only mutable field. The constructor does not take it, so it is 0 until setId is called.
     */
    private int id;
    private String name;
    private String avatar;
    private String content;
    private String voiceUrl;

    public AsideInfo(String name, String avatar, String content, String voiceUrl) {
        this.name = name;
        this.avatar = avatar;
        this.content = content;
        this.voiceUrl = voiceUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
