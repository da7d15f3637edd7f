/*
 * Plays through JZMediaSystem unchanged; the constructor only hands the player view to the parent.
 */
package cn.com.elnetor.app.itasktour.activity;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * 主题页、剧情页视频的播放引擎。播放器的设置里可替换播放内核；这里用系统 MediaPlayer 播放，
 * 视频地址经本地缓存代理（HttpProxyCacheServer）传入，边下边播。
 */
public class JZMediaExo extends JZMediaSystem {

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }
}
