/*
 * Shows a two-line prompt with one or two buttons, 323dp wide and 240dp below the top of the
 * screen. The views are inflated in uploadData rather than in the constructor, so setNeedConfirm
 * and setDialogButtonText take effect only when called before it. uploadData then colours and
 * fills both titles and places the window. The red button appears only when confirmation is
 * needed. Either button calls its listener method if a listener is set, then dismisses.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;

/***
 * 相机权限提示窗口
 */
public class CamerPermissionDialog extends Dialog {

	/**
	 * Optional; both buttons check it for null before calling it.
	 */
	private OnTipClickListener mListener;

	private boolean cancelable;
	protected TextView title1;
	protected TextView title0;
	protected Button ok_btn;
	protected Button no_btn;
	/**
	 * Read in initViews to decide whether the red button is shown.
	 */
	protected boolean needConfirm;
	/**
	 * Button labels read in initViews; an empty value falls back to the string resources.
	 */
	protected String redBtntext;
	protected String whiteBtntext;

	public interface OnTipClickListener {

		public void onRedButtonClick();

		public void onWhiteButtonClick();
	}

	public void setNeedConfirm(boolean needConfirm) {
		this.needConfirm = needConfirm;
	}

	public CamerPermissionDialog(Context context) {
		super(context, R.style.CustomeDialog);
		setCancelable(true);
	}

	public void setOnTipClickListener(OnTipClickListener mListener) {
		this.mListener = mListener;
	}

	public int height;

	public void uploadData(String text1, String text2, final int type) {
		uploadData(text1, text2, type, false);
	}

	/**
	 * greenButtom true paints title0 white and title1 main green; otherwise title0 is main black
	 * and title1 grey.
	 */
	public void uploadData(final String text1, final String text2, final int type, boolean greenButtom) {

		initViews();
		if (greenButtom) {

			title0.setTextColor(getContext().getResources().getColor(R.color.white));
			title1.setTextColor(getContext().getResources().getColor(R.color.main_green));
		} else {
			title1.setTextColor(getContext().getResources().getColor(R.color.black_787878));
			title0.setTextColor(getContext().getResources().getColor(R.color.main_black));
		}
		// Null and empty text both show as an empty line.
		if (TextUtils.isEmpty(text1)) {
			title0.setText("");
		} else {
			title0.setText(text1);
		}

		if (TextUtils.isEmpty(text2)) {
			title1.setText("");
		} else {
			title1.setText(text2);
		}

		showDialogWindow();
	}

	// 设置弹出窗口
	private void showDialogWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Example at density 3: 969 px wide and offset 720 px down from the top-centre.
		int width = DensityUtil.dp2px(getContext(), 323.0F);
		attributes.width = width;
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		attributes.y = DensityUtil.dp2px(getContext(), 240.0F);
		window.setAttributes(attributes);
	}

	/**
	 * 关闭弹窗
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Inflating replaces any earlier content view, so each uploadData call rebuilds the buttons
	 * and their listeners from the current field values.
	 */
	protected void initViews() {
		// 获取布局
		View myLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_permission_camera, null);

		setContentView(myLayout);

		title0 = (TextView) myLayout.findViewById(R.id.title0);
		title1 = (TextView) myLayout.findViewById(R.id.title1);
		ok_btn = (Button) myLayout.findViewById(R.id.ok_btn);
		no_btn = (Button) myLayout.findViewById(R.id.no_btn);

		if (needConfirm) {
			ok_btn.setVisibility(View.VISIBLE);
			// 监听确定键
			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRedButtonClick();
					}
					dismiss();
				}
			});
			if (!TextUtils.isEmpty(redBtntext)) {
				ok_btn.setText(redBtntext);
			} else {
				ok_btn.setText(getContext().getString(R.string.msg_app_setting));
			}
			if (!TextUtils.isEmpty(whiteBtntext)) {
				no_btn.setText(whiteBtntext);
			} else {
				no_btn.setText(getContext().getString(R.string.msg_no_thanks));
			}

		} else {
			ok_btn.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(whiteBtntext)) {
				no_btn.setText(whiteBtntext);
			} else {
				no_btn.setText(getContext().getString(R.string.msg_no_thanks));
			}

		}
		no_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onWhiteButtonClick();
				}
				dismiss();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 可取消
	 */
	@Override
	public void onBackPressed() {
		// Back closes the dialog only when the last setCancelable call passed true; the
		// constructor passes true.
		if (cancelable) {
			cancel();
		}
	}

	/**
	 * Records the flag for onBackPressed, then applies it to the dialog as usual.
	 */
	@Override
	public void setCancelable(boolean flag) {
		cancelable = flag;
		super.setCancelable(flag);
	}

	/**
	 * The white label comes first and the red second. Both are only stored here and applied by
	 * initViews.
	 */
	public void setDialogButtonText(String whiteBtntext, String redBtntext) {
		this.redBtntext = redBtntext;
		this.whiteBtntext = whiteBtntext;

	}

}
