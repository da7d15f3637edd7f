/*
 * Shows a full-screen loading dialog built from a fixed layout. Its window is sized to the
 * display's width and height and centred. A back press always cancels it.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.elnetor.app.itasktour.R;

public class TraceLoadingDialog extends Dialog {

	public TraceLoadingDialog(Context context) {
		super(context, R.style.CustomeDialog);
		setCancelable(true);
		// Runs in the constructor, so the content view and window size are set before the caller
		// shows the dialog.
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dialog_trace_loading, null);
		setContentView(view);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// 全屏显示
		window.setGravity(Gravity.CENTER);
		// Uses the whole display size in pixels, so the layout covers the screen.
		lp.width = wm.getDefaultDisplay().getWidth();
		lp.height = wm.getDefaultDisplay().getHeight();

		window.setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Calls `cancel()` directly, so back closes the dialog and fires any cancel listener even
		// if cancelable is later set to false.
		cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
