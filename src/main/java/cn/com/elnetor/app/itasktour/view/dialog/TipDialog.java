/*
 * Shows a tip dialog with two lines of text, an optional image and one or two buttons, placed near
 * the top of the screen. Callers set the listener, setNeedConfirm and setDialogButtonText first,
 * then call uploadData. uploadData rebuilds the whole layout through initViews, applies text,
 * colours and image, then sizes the window in showDialoginWindow. Either button tells the listener
 * and then dismisses the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

public class TipDialog extends Dialog
{

    /**
     * Copy of the cancel flag, kept so onBackPressed can check it.
     */
    private boolean cancelable;

    protected TextView title0;

    protected TextView title1;

    protected Button ok_btn;

    protected Button no_btn;

    protected ImageView imageView;

    /**
     * Window height in pixels, used only when no image is shown; 0 means wrap content.
     */
    public int height;//控制弹框的高度

    private OnTipClickListener mListener;

    protected String greenBtntext;

    protected String whiteBtntext;

    /**
     * Chooses the two-button layout; read only inside initViews, so it must be set before
     * uploadData.
     */
    protected boolean needConfirm;

    public TipDialog( Context context )
    {
        super( context , R.style.CustomeDialog );
        // Goes through the override below, so the field and the base Dialog start out agreeing.
        setCancelable( true );
    }

    public void setOnTipClickListener( OnTipClickListener listener )
    {
        this.mListener = listener;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    /**
     * Sets whether this dialog is cancelable with the
     * {@link android.view.KeyEvent#KEYCODE_BACK BACK} key.
     */
    @Override
    public void setCancelable( boolean cancelable )
    {
        this.cancelable = cancelable;
        super.setCancelable( cancelable );
    }

    @Override
    public void onBackPressed()
    {
        // When not cancelable, the back press is ignored.
        if ( cancelable )
        {
            super.cancel();
        }

    }

    /**
     * 更新数据
     *
     */
    public void uploadData( String title0 , String title1 , int img )
    {
        // Defaults secondMain to false, so title0 is green and title1 is white.
        uploadData( title0 , title1 , img , false );
    }

    public void setNeedConfirm( boolean needConfirm )
    {
        this.needConfirm = needConfirm;
    }

    /**
     * 设置按钮文本
     *
     */
    public void setDialogButtonText( String greenText , String whiteText )
    {
        this.greenBtntext = greenText;
        this.whiteBtntext = whiteText;
    }

    /**
     * 更新数据
     *
     */
    public void uploadData( String title0 , String title1 , int img , boolean secondMain )
    {
        // Inflates a new view on every call and replaces the content, so button settings changed
        // later only apply on the next uploadData.
        initViews();
        // secondMain swaps the colours: true makes title1 green and title0 white.
        if ( secondMain )
        {
            this.title0.setTextColor( this.getContext().getResources().getColor( R.color.white ) );
            this.title1.setTextColor( this.getContext().getResources().getColor( R.color.main_green ) );
        }
        else
        {
            this.title1.setTextColor( this.getContext().getResources().getColor( R.color.white ) );
            this.title0.setTextColor( this.getContext().getResources().getColor( R.color.main_green ) );
        }
        // Null or empty titles become empty text.
        if ( TextUtils.isEmpty( title0 ) )
        {
            this.title0.setText( "" );
        }
        else
        {
            this.title0.setText( title0 );
        }
        if ( TextUtils.isEmpty( title1 ) )
        {
            this.title1.setText( "" );
        }
        else
        {
            this.title1.setText( title1 );
        }

        // A resource id of 0 means no image; the view becomes GONE, and showDialoginWindow reads
        // that state to choose the height.
        if ( img != 0 )
        {
            imageView.setVisibility( View.VISIBLE );
            imageView.setImageResource( img );
        }
        else
        {
            imageView.setVisibility( View.GONE );
        }

        // Must run after the image visibility is set, because the height choice depends on it.
        showDialoginWindow();
    }

    protected void initViews()
    {
        View view =LayoutInflater.from( this.getContext() ).inflate( R.layout.dialog_tip , null );
        this.setContentView( view );
        title0 = (TextView) view.findViewById( R.id.title0 );
        title1 = (TextView) view.findViewById( R.id.title1 );
        ok_btn = (Button) view.findViewById( R.id.ok_btn );
        no_btn = (Button) view.findViewById( R.id.no_btn );
        imageView = (ImageView) view.findViewById( R.id.iv_dialog_img );
        // With confirm, ok_btn shows the green text or ok_btn_text, and no_btn shows the white
        // text or no_btn_text; without it, ok_btn is hidden and no_btn falls back to i_got_it.
        if ( needConfirm )
        {
            ok_btn.setVisibility( View.VISIBLE );
            ok_btn.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    if ( mListener != null )
                    {
                        mListener.onGreenButtonClick();

                    }
                    // The listener runs before the dialog closes.
                    TipDialog.this.dismiss();
                }
            } );

            if ( !TextUtils.isEmpty( greenBtntext ) )
            {
                ok_btn.setText( greenBtntext );
            }
            else
            {
                ok_btn.setText( this.getContext().getString( R.string.ok_btn_text ) );
            }
            if ( !TextUtils.isEmpty( whiteBtntext ) )
            {
                no_btn.setText( whiteBtntext );
            }
            else
            {
                no_btn.setText( this.getContext().getString( R.string.no_btn_text ) );
            }
        }
        else
        {
            ok_btn.setVisibility( View.GONE );
            if ( !TextUtils.isEmpty( whiteBtntext ) )
            {
                no_btn.setText( whiteBtntext );
            }
            else
            {
                no_btn.setText( this.getContext().getString( R.string.i_got_it ) );
            }
        }

        // no_btn is wired in both layouts and reports onWhiteButtonClick.
        no_btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( mListener != null )
                {
                    mListener.onWhiteButtonClick();

                }

                TipDialog.this.dismiss();
            }
        } );

    }

    private void showDialoginWindow()
    {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is fixed at 323 dp, converted to pixels for the current screen.
        lp.width = DisplayUtil.dip2px( getContext() , 323 );
        // A custom height applies only without an image; with an image the window always wraps its
        // content.
        if ( imageView.getVisibility() == View.GONE )
        {
            if ( height == 0 )
            {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            else
            {
                lp.height = height;
            }
        }
        else
        {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // Centred horizontally and pinned to the top, then pushed 104 dp down through lp.y.
        dialogWindow.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.TOP );
        lp.y = DisplayUtil.dip2px( getContext() , 104 );
        dialogWindow.setAttributes( lp );
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    /**
     * onGreenButtonClick comes from ok_btn and onWhiteButtonClick comes from no_btn.
     */
    public interface OnTipClickListener
    {
        void onGreenButtonClick();

        void onWhiteButtonClick();
    }
}
