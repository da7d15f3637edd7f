/*
 * Shows a share sheet anchored to the bottom of the screen as a grid of four targets, and sends
 * one Share record to the target the user taps. Callers fill mShare through the chained setters
 * (title, url, description, imageUrl, bitmap) before showing the dialog. initView builds the grid
 * from getAdapterData and sends clicks to onGridItemClick, which dismisses the sheet and hands the
 * same Share to OpenBuilder for Weibo, WeChat session, WeChat timeline or QQ. Dismissal goes to
 * onDismiss, which forwards it to the optional OnDialogDismissListener.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.Share;
import cn.com.elnetor.app.itasktour.util.AppOperator;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.Constants;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.OpenBuilder;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 编写图片进行分享显示
 *
 */

public class EventShareDialog extends Dialog implements OpenBuilder.Callback, DialogInterface.OnDismissListener {
    /**
     * Single Share record filled by the chained setters and passed to whichever target is tapped;
     * imageUrl may write its thumbnail from another thread.
     */
    private Share mShare = new Share();
    /**
     * Progress dialog reused across showWaitDialog calls; hideWaitDialog sets it back to null, so
     * the next show builds a new one.
     */
    private ProgressDialog mDialog;
    private OnDialogDismissListener mOnDialogDismissListener;
    /**
     * Listener handed to the QQ share path; it stays null unless setOnQQShareListener is called
     * before a tap.
     */
    private IUiListener mIUiListener;
    private WbShareCallback mWeiBoShareListener;
    /**
     * Set only by the one-argument constructor, which must receive an Activity because
     * onGridItemClick casts it for OpenBuilder.with.
     */
    private Context mContext;

    /**
     * OpenBuilder callbacks; both outcomes are ignored because the sheet is already dismissed
     * before the share starts.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailed() {
    }


    /**
     * Delegates to the themed constructor with R.style.AutoDialog, then stores the context for the
     * share calls and the wait dialog.
     */
    public EventShareDialog(@NonNull Context context) {
        this(context, R.style.AutoDialog);
        mContext = context;
    }

    /**
     * Registers this dialog as its own dismiss listener, so onDismiss can forward to
     * mOnDialogDismissListener.
     */
    public EventShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setOnDismissListener(this);
    }


    protected EventShareDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Anchors the sheet to the bottom edge, centred horizontally.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float screenWidth = DisplayUtil.getScreenWidth();
        float screenHeight = DisplayUtil.getScreenHeight();
        // The window takes 9/10 of the screen width and 1/4 of its height; on a 1080x1920 screen
        // that is 972 by 480 pixels, computed in integer arithmetic after the cast.
        lp.width = ((int) screenWidth) * 9 / 10;
        lp.height = (int) screenHeight * 1 / 4;
        getWindow().setAttributes(lp);
        // initView must run after setContentView because it looks up the grid inside this layout.
        setContentView(R.layout.dialog_photo_share);
        initView();
    }

    private void initView() {
        GridView gridview = (GridView) findViewById(R.id.gv_share_option);
        // The same list feeds the adapter and the click listener, so a click position indexes the
        // item that was drawn.
        final ArrayList<ShareItem> data = getAdapterData();
        SharePhotoAdapter adapter = new SharePhotoAdapter(data);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(position, data.get(position));
            }
        });

    }

    /**
     * Grid order is Weibo, WeChat session, Moments, QQ; onGridItemClick switches on iconId, so
     * each item needs a distinct icon resource.
     */
    private ArrayList<ShareItem> getAdapterData() {
        ArrayList<ShareItem> shareActions = new ArrayList<>();
        shareActions.add(new ShareItem(R.drawable.weibo_share, R.string.share_weibo));
        shareActions.add(new ShareItem(R.mipmap.wechat_session_share, R.string.share_weixin));
        shareActions.add(new ShareItem(R.drawable.monents_share, R.string.share_moments));
        shareActions.add(new ShareItem(R.mipmap.qq, R.string.share_qq));
        return shareActions;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDialogDismissListener != null) mOnDialogDismissListener.OnDialogDismiss();
    }

    /**
     * Reads the Share first, then picks the target from the tapped item's icon id; for example,
     * the Moments icon sends the share to the WeChat timeline. The default branch is reached only
     * by an icon not matched here, and it opens the system chooser with the title and url instead.
     */
    public void onGridItemClick(int position, ShareItem item) {
        Share share = getShare();
        // Dismissing first fires onDismiss, so the dismiss listener runs before the share leaves
        // the app.
        dismiss();
        switch (item.iconId) {
            case R.drawable.monents_share:
                OpenBuilder.with((Activity) mContext)
                        .useWechat(Constants.WECHAT_APP_ID)
                        .shareTimeLine(share, this);
                break;

            case R.drawable.weibo_share:
                OpenBuilder.with((Activity) mContext)
                        .useWeibo("YOUR_WEIBO_APP_KEY")
                        .share(share, this);
                break;

            case R.mipmap.qq:
                OpenBuilder.with((Activity) mContext)
                        .useTencent(Constants.QQ_APP_ID)
                        .share(share, mIUiListener, this);
                break;
            case R.mipmap.wechat_session_share:
                OpenBuilder.with((Activity) mContext)
                        .useWechat(Constants.WECHAT_APP_ID)
                        .shareSession(share, this);
                break;
            default:
                showSystemShareOption(share.getTitle(), share.getUrl());
                cancelLoading();
                break;
        }
    }

    /**
     * Sets the app icon resource carried by the Share; like the other setters, it returns this for
     * chaining.
     */
    public EventShareDialog bitmap(int resId) {
        mShare.setAppShareIcon(resId);
        return this;
    }
    public EventShareDialog url(String url) {
        mShare.setUrl(url);
        return this;
    }
    /**
     * Stores the given string as the share URL, which has the same effect as url(String).
     */
    public EventShareDialog setDialogDismissListener(String url) {
        mShare.setUrl(url);
        return this;
    }
    /**
     * Null or empty content is skipped, keeping whatever description the Share already held.
     */
    public EventShareDialog description(String content){
        if (!TextUtils.isEmpty(content)){
            mShare.setDescription(content);
        }
        return this;
    }
    public EventShareDialog title(String title){
        mShare.setTitle(title);
        return this;
    }
    public EventShareDialog setOnDialogDismissListener(OnDialogDismissListener listener) {
        mOnDialogDismissListener = listener;
        return this;
    }
    /**
     * A non-empty URL is stored and its 80x80 thumbnail is fetched through Glide inside
     * AppOperator.runOnThread, so the thumbnail reaches mShare only when that fetch completes; a
     * share made earlier goes without it. A null or empty URL loads the app icon instead, on the
     * calling thread, because get() blocks until Glide finishes. Load failures are printed and
     * leave the thumbnail unset.
     */
    public EventShareDialog imageUrl(final String imageUrl){
        mShare.setImageUrl(imageUrl);// 设置网络图片链接
        if (!TextUtils.isEmpty(imageUrl)){
            AppOperator.runOnThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Glide.with(getContext())
                                .asBitmap()
                                .load(imageUrl)
                                .into(80,80)
                                .get();
                        mShare.setThumbBitmap(bitmap);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            try {
                Bitmap bitmap = Glide.with(getContext())
                        .asBitmap()
                        .load(R.mipmap.app_icon)
                        .into(80,80)
                        .get();
                mShare.setThumbBitmap(bitmap);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return this;
    }
    /**
     * Returns this unchanged, so a chain can begin with with().
     */
    public EventShareDialog with(){
        return this;
    }

    public Share getShare() {
        return mShare;
    }


    /**
     * Builds a plain-text ACTION_SEND whose subject is the title with a prefix and whose body is
     * the title, a space, then the URL; the chooser lets the user pick any app that accepts text.
     */
    private void showSystemShareOption(final String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        getContext().startActivity(Intent.createChooser(intent, "选择分享"));
    }


    /**
     * Creates the progress dialog from DialogHelper on first use, and updates its message on every
     * call.
     */
    private ProgressDialog showWaitDialog(@StringRes int messageId) {
        if (mDialog == null) {

            mDialog = DialogHelper.getProgressDialog(mContext);
        }
        mDialog.setMessage(mContext.getResources().getString(messageId));
        mDialog.show();
        return mDialog;
    }

    private void hideWaitDialog() {
        if (mDialog != null) {
            // The field is cleared before cancel, so even when cancel throws (the exception is
            // caught and printed) no stale dialog stays referenced.
            ProgressDialog dialog = mDialog;
            mDialog = null;
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while the sheet is showing; cancel runs the cancel path, then dismiss closes the
     * window.
     */
    public void cancelLoading() {
        if (this != null && isShowing()) {
            cancel();
            dismiss();
        }
    }

    public void setOnQQShareListener(IUiListener listener){
        mIUiListener = listener;
    }

    public void setOnWeiBoShareListener(WbShareCallback listener){
        mWeiBoShareListener = listener;
    }

    /**
     * Pairs a drawable with a string resource; iconId is also the key that onGridItemClick
     * switches on.
     */
    class ShareItem {
        public int iconId;
        public int nameId;
        ShareItem(int iconId, int nameId) {
            this.iconId = iconId;
            this.nameId = nameId;
        }

        public int getIconId() {
            return iconId;
        }

        public int getNameId() {
            return nameId;
        }
    }

    public class SharePhotoAdapter extends BaseAdapter {

        List<ShareItem> list;

        SharePhotoAdapter(ArrayList<ShareItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ShareItem getItem(int position) {
            return list.get(position);
        }

        /**
         * Every row reports id 0; clicks are resolved by position, not by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row for the item at this position, sets its name text, and uses its icon
            // as the ImageView background.
            ShareItem item = list.get(position);
            View view = View.inflate(getContext(), R.layout.item_gridview_share, null);
            ImageView ivShare = (ImageView) view.findViewById(R.id.iv_share);
            TextView tvShareType = (TextView) view.findViewById(R.id.tv_share_type);
            tvShareType.setText(getContext().getString(item.getNameId()));
            CommonUtil.setViewBackground(getContext(), ivShare, item.iconId);
            return view;
        }
    }

    /**
     * Called from onDismiss after the sheet closes, whether the user tapped a share target or
     * closed it another way.
     */
    public interface OnDialogDismissListener {
        void OnDialogDismiss();
    }
}
