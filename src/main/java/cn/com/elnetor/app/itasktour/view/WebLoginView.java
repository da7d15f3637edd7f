/*
 * Builds a login panel from R.layout.layout_web_login inside the BaseGameView base and routes taps
 * on its three clickable children through one onClick. Every constructor funnels into the
 * three-argument one, which runs the superclass constructor before init(), so the layout is
 * inflated once per instance.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.game.BaseGameView;

public class WebLoginView extends BaseGameView implements View.OnClickListener {


    /**
     * 构造函数
     *
     * @param context 窗口句柄
     */
    public WebLoginView(final Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 窗口句柄
     * @param attrs   设置窗口属性
     */
    public WebLoginView(Context context, AttributeSet attrs) {
        // Passing 0 as defStyleAttr applies no default style attribute beyond what attrs supplies.
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context      窗口句柄
     * @param attrs        窗口支持的属性参数
     * @param defStyleAttr 窗口默认的样式
     */
    public WebLoginView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init() runs only after super(...) returns, so the base view is already set up when the
        // children are inflated and their listeners attached.
        init();
    }

    @Override
    protected void disappearAnimation() {
        super.disappearAnimation();
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        // Passing this as the root attaches the inflated children directly to this view, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_web_login, this);
        findViewById(R.id.web_login_tv).setOnClickListener(this);
        findViewById(R.id.web_login_cancel_tv).setOnClickListener(this);
        findViewById(R.id.web_login_back_iv).setOnClickListener(this);
    }


    /**
     * 执行网页登录
     */
    private void loginWeb() {

    }

    @Override
    public void onClick(final View view) {
        // The cancel label and the back icon take the same path and both call the inherited
        // disappear(); only web_login_tv goes to loginWeb(). Any other id falls through with no
        // effect.
        if (view.getId() == R.id.web_login_tv) {
            loginWeb();
        } else if (view.getId() == R.id.web_login_cancel_tv) {
            disappear();
        } else if (view.getId() == R.id.web_login_back_iv) {
            disappear();
        }
    }
}
