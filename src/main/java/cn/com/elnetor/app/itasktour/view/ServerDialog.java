/*
 * Dialog that lets the user choose the server base URL from two presets or a custom address and
 * hands the result to an OnInputDialogListener. onCreate builds the views and preselects the
 * option whose preset matches HttpRequestHelper.baseUrl. The radio listener then tracks the choice
 * in nCheckedId and shows the text field only for the custom option. On confirm, the chosen preset
 * or the normalized custom URL goes to the listener and the dialog is cancelled; the dialog itself
 * only reports the URL.
 */
package cn.com.elnetor.app.itasktour.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SpManager;

import app.net.HttpRequestHelper;

public class ServerDialog extends Dialog {
	private TextView title;
	private EditText input;
	
	private OnInputDialogListener listener;
	/**设置对话框监听器
	 * */
	public void setOnDialoglistener(OnInputDialogListener listener){
		this.listener = listener;
	}
	
	/**
	 * The title and subTitle arguments are not read.
	 */
	public ServerDialog(Context context,String title, String subTitle) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
	}
	
	public ServerDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
	}

    protected ServerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_server, null);
		setContentView(view);
		
		title = view.findViewById(R.id.dialog_title);
		input = view.findViewById(R.id.input);

        final RadioGroup radiogroup1;
        final RadioButton radiobutton1, radiobutton2, radiobutton3;

        radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        radiobutton2 = (RadioButton) findViewById(R.id.radiobutton2);
        radiobutton3 = (RadioButton) findViewById(R.id.radiobutton3);

        // The field is filled from the saved CUSTOMSERVER setting and stays hidden unless the
        // custom option is checked.
        input.setText(SpManager.getInstance().getSetting("CUSTOMSERVER"));
        input.setHint("http://[IP]:[Port]");
        input.setVisibility(View.INVISIBLE);
        // The match ignores case; any baseUrl that equals neither preset selects the custom option
        // and shows the field.
        if(HttpRequestHelper.baseUrl.equalsIgnoreCase("https://v3.service.example/")) {
            nCheckedId = radiobutton1.getId();
            radiobutton1.setChecked(true);
        }
        else if(HttpRequestHelper.baseUrl.equalsIgnoreCase("https://deve.service.example/")) {
            nCheckedId = radiobutton2.getId();
            radiobutton2.setChecked(true);
        }
        else {
            nCheckedId = radiobutton3.getId();
            radiobutton3.setChecked(true);
            input.setVisibility(View.VISIBLE);
        }

        radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                nCheckedId = checkedId;
                if (checkedId == radiobutton3.getId()) {
                    input.setVisibility(View.VISIBLE);
                } else {
                    input.setVisibility(View.INVISIBLE);
                }
            }
        });

		ImageButton cancel_btn = (ImageButton)view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});
		Button confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Defaults to the first preset, which is also used when the custom field is empty.
                String strUrl = "https://v3.service.example/";
                if(nCheckedId == radiobutton1.getId())
                    strUrl = "https://v3.service.example/";
                else if(nCheckedId == radiobutton2.getId())
                    strUrl = "https://deve.service.example/";
                else {
                    String serverAddress = input.getText().toString();
                    if (serverAddress == null || serverAddress.equals("")) {
                        strUrl = "https://v3.service.example/";
                    } else {
                        if (!serverAddress.startsWith("http")) {
                            strUrl = "http://" + serverAddress;
                        } else {
                            strUrl = serverAddress;
                        }
                        if (!strUrl.endsWith("/")) {
                            strUrl += "/";
                        }
                    }
                }
				if(listener != null)
					listener.onInput(strUrl);
				// The listener runs before the dialog closes, and cancel also triggers any cancel
				// listener before dismissing.
				cancel();
			}
		});
		
		// Fixes the window width at 310 dp converted to pixels for the current screen density.
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = DensityUtil.dip2px(getContext(), 310);
		window.setAttributes(layoutParams);
	}

    /**
     * Id of the checked radio button; it is 0 until initViews preselects one, and confirm compares
     * it against the three button ids.
     */
    int nCheckedId = 0;

	/**
	 * Every close path, including cancel and back, passes through dismiss, so the soft keyboard
	 * opened for the custom field is hidden here.
	 */
	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		super.dismiss();
	}
	@Override
	public void onBackPressed() {
		cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built here, so they exist only once the dialog is first shown.
		initViews();
		
	}
	
	public interface OnInputDialogListener {

		public void onInput(String result);

	}

	
}
