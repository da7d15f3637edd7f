/*
 * Bottom sheet that shows a team name and a QR code generated on the fly from qrUrl, with a cancel
 * label and a share row. onCreate renders the QR bitmap through HMS ScanUtil when qrUrl is
 * non-empty, and the share row notifies OnInviteClickListener, if one was given, before
 * dismissing.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomInvitation extends BottomPopupView {
    private TextView cancelTv;
    private TextView outTv;
    private Context mContext;
    private TextView team_name;
    private ImageView iv_qr_code;
    private LinearLayout wechat_share_ll;
    private String qrUrl;
    private String teamName;
    private OnInviteClickListener listener;

    public XpopupBottomInvitation(@NonNull Context context, String qrUrl, String teamName, OnInviteClickListener listener) {
        super(context);
        this.mContext = context;
        this.qrUrl = qrUrl;
        this.teamName = teamName;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_invitation_layout;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        team_name = (TextView) findViewById(R.id.team_name);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        outTv = (TextView) findViewById(R.id.outTv);
        wechat_share_ll = (LinearLayout) findViewById(R.id.wechat_share_ll);

        team_name.setText(teamName);

        // A null or empty teamName leaves the label as an empty string; otherwise the name is
        // shown as given.
        if (!TextUtils.isEmpty(teamName)) {
            team_name.setText(teamName);
        } else {
            team_name.setText("");
        }

        // With a null or empty qrUrl no bitmap is built, and iv_qr_code keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(qrUrl)) {
            try {
                // The code is drawn in R.color.black on R.color.white with a margin of 5, the
                // colors resolved from resources when the sheet is created.
                HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                                                       .setBitmapMargin(5)
                                                       .setBitmapColor(getContext().getResources().getColor(R.color.black))
                                                       .setBitmapBackgroundColor(getContext().getResources().getColor(R.color.white))
                                                       .create();

                // Builds a 700 by 700 pixel QR code bitmap holding qrUrl's text. If HMS rejects
                // the content or options it throws WriterException, which is caught below so the
                // sheet still opens, without a code and with a toast.
                Bitmap qrBitmap = ScanUtil.buildBitmap(qrUrl, HmsScanBase.QRCODE_SCAN_TYPE, 700, 700, options);
                iv_qr_code.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                ToastUtil.show("Parameter Error!");
            }
        }

        cancelTv.setOnClickListener(v -> {
            dismiss();
        });

        wechat_share_ll.setOnClickListener(v -> {
            // Unlike the other sheets' action rows, this path tolerates a null listener and still
            // dismisses.
            if (listener != null) {
                listener.OnInviteClick();
            }
            dismiss();
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    public interface OnInviteClickListener {
        void OnCancelClick();

        void OnInviteClick();
    }
}
