/*
 * A developer test screen that lists nine labelled entries and acts on a tap by its position. A
 * tap may open a pay, game, camera, scanner or video screen, unpack a zip archive on external
 * storage, or post a fixed JSON message to a handler. The scanner is opened for a result with
 * request code 2, and onActivityResult shows that result in one reused confirm dialog. When the
 * result starts with "http", the dialog offers to open it in a browser.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.event.GameActivity;
import cn.com.elnetor.app.itasktour.team.PayOptionAty;
import cn.com.elnetor.app.itasktour.util.ZipUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.itasktour.activity.VideoRecorderActivity;
import cn.com.elnetor.app.itasktour.view.dialog.CommonDialog;
import cn.com.elnetor.app.itasktour.view.dialog.ConfimDialog;
import cn.com.elnetor.app.itasktour.view.listadapter.CommonAdapter;
import cn.com.elnetor.app.itasktour.view.listadapter.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zxing.CaptureActivity;

public class TempAty extends BaseActivity {

    private ListView lv;
    private CommonDialog.Builder builder;
    /**
     * Created on the first scan result and retitled on later ones, so every scan reuses this one
     * dialog.
     */
    private ConfimDialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        lv = (ListView) findViewById(R.id.lv);
        BackTopTitleView top_bar = (BackTopTitleView) findViewById(R.id.top_bar);
        top_bar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // The order of these labels is the contract with startAty: each list position is the case
        // number handled there.
        final List<String> arrays = new ArrayList<>();
        arrays.add("支付");
        arrays.add("我的战队-队长");
        arrays.add("Game");
        arrays.add("自定义相机");
        arrays.add("扫一扫");
        arrays.add("任务结束Dialog");
        arrays.add("视频拍摄任务");
        arrays.add("解压指定文件");
        arrays.add("Tip消息测试");
        lv.setAdapter(new CommonAdapter<String>(this, R.layout.item_temp, arrays) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                viewHolder.setText(R.id.tv_temp, item);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position passed on is the list index, so a reordered list changes what each
                // row launches.
                startAty(position);
            }
        });
    }

    private void startAty(int position) {
        // The intent stays null for branches that start nothing themselves or do their work inline
        // (3, 7, 8). It also stays null for rows with no case, such as positions 1 and 5, which
        // fall through to default and do nothing.
        Intent intent = null;
        switch (position) {
            case 0://Pay
                intent = new Intent(TempAty.this, PayOptionAty.class);
                break;
            case 2://Game
                intent = new Intent(TempAty.this, GameActivity.class);
                // Hands a fixed trip id over under "bundle.trip.id" in the manager's store, where GameActivity reads it.
                iTaskTourManager.getInstance().putBundleData("bundle.trip.id","110");
                break;
            case 3://自定义相机
                // The launch helper starts the camera screen itself, so no intent is set here.
                TakePhotoNewActivity.launch(TempAty.this, 0, 0, 0);
                break;
            case 4://扫一扫
                intent = new Intent(TempAty.this, CaptureActivity.class);
                // Request code 2 must match the case in onActivityResult, or the scan result is
                // ignored.
                startActivityForResult(intent,2);
                break;
            case 6://视频拍摄任务
                intent = new Intent(TempAty.this, VideoRecorderActivity.class);
                break;
            case 7://解压指定文件
                // Builds a path under this app's external files area for user 23's base_task
                // folder; the archive is unpacked into that same folder.
                String folder = Environment.getExternalStorageDirectory() + File.separator + "Android/data/" +
                        TasktourApplication.getInstance().getPackageName() + File.separator + "files/" +
                        "Data/cn.com.elnetor.app.itasktour.funbase.TaskBean/" +
                        "USER/23/base_task/";
                String zipPath = "微信支付申请补充说明.pdf.zip";
                try {
                    ZipUtil.unzip(folder + zipPath,folder);
                } catch (IOException e) {
                    // A failed unzip is only printed; the screen stays open and nothing is shown
                    // to the user.
                    e.printStackTrace();
                }
                break;
            case 8:
                String test = "{\"leadername\":\"master\",\"teamid\":8690,\"actiondata\":{\"action\":\"invite\",\"userid\":2616,\"username\":\"master\"},\"tripid\":126,\"leaderid\":2616,\"teamname\":\"master\"}";
                Message msg = new Message();
                // The message carries a fixed invite JSON as its object under what value 395, and
                // is handed to the shared msgService handler instead of a new screen.
                msg.what = 395;
                msg.obj = test;
                msgService.handler.sendMessage(msg);
                break;
            default:
                break;
        }
        // Position 4 is excluded because its intent was already started for a result; starting it
        // again would open a second scanner.
        if (intent != null && position != 4) {//扫一扫已通过 startActivityForResult 启动
            startActivity(intent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other result codes are ignored, as are results with no data.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case 2:
                    if(data != null){
                        final String info=data.getStringExtra("bundle.qr.result");

                        if(info!=null&&info.toLowerCase().startsWith("http")){

                            if (infoDialog == null) {
                                infoDialog = new ConfimDialog(TempAty.this, getResources().getString(R.string.confirm_open_browser));
                            } else {
                                infoDialog.uploadTitle(getResources().getString(R.string.confirm_open_browser));
                            }

                            // The listener is replaced on every result, so the yes action always
                            // uses the current scan text rather than one captured by an earlier
                            // dialog.
                            infoDialog.setOnDialoglistener(new ConfimDialog.OnConfirmDialogListener() {

                                @Override
                                public void onYesClick() {

                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(info).normalizeScheme();
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }

                                @Override
                                public void onNoClick() {
                                    infoDialog.dismiss();
                                }
                            });

                        }else{

                            if (infoDialog == null) {
                                // The scanned text is appended to the prompt. A null result, which
                                // also lands here, appears as the text "null".
                                infoDialog = new ConfimDialog(TempAty.this, getResources().getString(R.string.confirm_qr_result)+info);
                            } else {
                                infoDialog.uploadTitle(getResources().getString(R.string.confirm_qr_result)+info);
                            }

                            infoDialog.setOnDialoglistener(new ConfimDialog.OnConfirmDialogListener() {

                                @Override
                                public void onYesClick() {
                                    // For a plain-text result both buttons only close the dialog.
                                    infoDialog.dismiss();

                                }

                                @Override
                                public void onNoClick() {
                                    infoDialog.dismiss();
                                }
                            });
                        }
                        if(infoDialog!=null){
                            infoDialog.show();
                        }


                    }
                    break;
            }
        }
    }

}
