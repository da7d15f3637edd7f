/*
 * Feedback screen that collects text plus up to three pictures, uploading each picture as soon as
 * it is picked and sending the server file names with the feedback. A pick passes through
 * onActivityResult, which reads the file path and starts the upload, then onResume, which decodes
 * a thumbnail and appends it to images with the upload's request id. The upload reply later
 * matches that id to attach the server name to the entry and to uploadedFiles. Entry 0 of images
 * is the add-picture placeholder: a click on it opens the gallery, a click elsewhere offers
 * removal. submitFeedback sends whatever names uploadedFiles holds at that moment.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ImageCompressor;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.StateButton;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestParams;

import app.net.HttpRequestHelper;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {
    private GridView           imageGrid;
    private SimpleAdapter      imageAdapter;
    /**
     * Backing list of the grid. Index 0 holds the placeholder; later entries hold a thumbnail
     * under itemImage, an uploadId and, once their upload has answered, a file name.
     */
    private ArrayList<HashMap<String, Object>> images;

    private EditText           contentEdit;
    private StateButton        submitButton;
    /**
     * Set by onActivityResult, then consumed and cleared by onResume, so each pick adds one grid
     * entry.
     */
    private String             picturePath;
    /**
     * Placeholder image; its size is also the lower bound onResume uses when shrinking thumbnails.
     */
    private Bitmap             defaultBitmap;

    /**
     * Server file names from successful postfile replies, in upload order. Removing a picture from
     * the grid removes its name here too.
     */
    private JSONArray          uploadedFiles;
    private final int          pickRequestCode = 1;
    // Request id of the upload started for the picture onResume adds next.
    private int                uploadId;

    /**
     * Only called for positions above 0, so the placeholder cannot be removed.
     */
    protected void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A picture whose upload has not answered has no file key, so nothing leaves
                // uploadedFiles for it; otherwise the first equal name is removed.
                Object file = images.remove(position).get("file");
                for (int i = 0; file != null && i < uploadedFiles.length(); i++) {
                    if (file.equals(uploadedFiles.opt(i))) {
                        uploadedFiles.remove(i);
                        break;
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        // Nothing is checked first: content may be empty, and uploadedFiles lacks any picture
        // whose upload has not yet answered.
        HttpRequestHelper.getInstance().commitFeedback(UserInfoBean.getMyInfo().getFirstName(),UserInfoBean.getMyInfo().getPhone(), content, uploadedFiles, this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequestCode) {
                Uri uri = data.getData();
                // Only URIs with an authority are handled; a pick without one is ignored.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
                            null, null, null);
                    if (null == cursor) {
                        return;
                    }
                    // The path comes from the first row's DATA column; an empty path stops here,
                    // before any upload starts.
                    cursor.moveToFirst();
                    picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    if(TextUtils.isEmpty(picturePath)){
                        return;
                    }
                    RequestParams param = new RequestParams();
                    String imagepath = CommonUtil.getImageAbsolutePath(this, uri);
                    // When the compressor returns a stream it is sent under the original file
                    // name; otherwise the file itself is uploaded.
                    InputStream inputStream = ImageCompressor.getInstance(this).compressWithDefaults(imagepath);
                    File datasource = new File(imagepath);
                    if (inputStream != null) {
                        param.addStream("file",inputStream,datasource.getName());
                    } else {
                        param.addFile("file", datasource);
                    }
                    // The returned request id is kept so onResume can tag the new grid entry with
                    // it.
                    uploadId = HttpRequestHelper.getInstance().postFile(param, "FEEDBACK", this);
                }
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window to keep the focused input visible above the keyboard instead
        // of resizing the layout; orientation is fixed to portrait.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_feedback);
        BackTopTitleView titleView = (BackTopTitleView) findViewById(R.id.view_setting_feedback_topbar);
        titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                FeedbackActivity.this.finish();
            }
        });
        imageGrid = findViewById(R.id.gridView1);
        contentEdit = findViewById(R.id.et_input);
        submitButton = findViewById(R.id.next_step_btn);

        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.photo_feedback);
        images = new ArrayList<>();
        HashMap<String, Object> sourceMap = new HashMap<>();

        // The placeholder entry has no uploadId or file key.
        sourceMap.put("itemImage", defaultBitmap);
        images.add(sourceMap);
        imageAdapter = new SimpleAdapter(this, images, R.layout.item_feedback_image,

                new String[] { "itemImage" }, new int[] { R.id.imageView1 });
        // SimpleAdapter's own ImageView binding only takes a resource id or a string, so Bitmap
        // values are set here and anything else returns false to keep the default binding.
        imageAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap((Bitmap) data);
                    return true;
                } else {
                    return false;
                }
            }
        });
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Four entries means the placeholder plus three pictures, the limit.
                    if(images.size() == 4 ){
                        ToastUtil.show(getString(R.string.upload_at_most_3_pictures));
                        return;
                    }
                    //处理点击事件-打开本地相册
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, pickRequestCode);
                } else {
                    showDeleteDialog(position);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitFeedback();
            }
        });
        uploadedFiles = new JSONArray();
    }

    @Override public void onError(String result, String url, int statusCode) {
        super.onError(result, url, statusCode);
        //上传失败
        if(url.startsWith("api/mobile/postfile")){
            ToastUtil.show("图片上传失败");
        }else if(url.startsWith("api/mobile/feedbacks/commit-new")){
            ToastUtil.show(getString(R.string.error_feedback));
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // onResume also runs when the picker closes, after onActivityResult, which is where a
        // freshly set path gets picked up.
        if (!TextUtils.isEmpty(picturePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            options.inSampleSize = 1;
            // The sample size doubles while one more halving still leaves both sides at least the
            // placeholder's size. For a 4000x3000 photo and a 200x200 placeholder: 2 gives
            // 2000x1500, 4 gives 1000x750, 8 gives 500x375, and 16 would give 250x187, below 200,
            // so 8 is kept.
            while (options.outWidth / (options.inSampleSize * 2) >= defaultBitmap.getWidth()
                    && options.outHeight / (options.inSampleSize * 2) >= defaultBitmap.getHeight()) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
            HashMap<String, Object> Map = new HashMap<String, Object>();
            Map.put("itemImage", bitmap);
            Map.put("uploadId", uploadId);
            images.add(Map);
            // The adapter is rebuilt with the same binder as in onCreate and reattached, not just
            // notified.
            imageAdapter = new SimpleAdapter(this, images, R.layout.item_feedback_image,

                    new String[] { "itemImage" }, new int[] { R.id.imageView1 });
            imageAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if (view instanceof ImageView && data instanceof Bitmap) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            imageGrid.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
            // Clearing the path keeps the same picture from being added again on the next resume.
            picturePath = null;
        }
    }

    @Override public void onSuccess(String result, String url, int statusCode) {
        super.onSuccess(result, url, statusCode);

        // A reply without a "file" name gets no toast and is not recorded. A name is recorded only
        // while its picture (found by the request id, passed here as statusCode) is still in the
        // grid, and the picture keeps it for its removal.
        if(url.startsWith("api/mobile/postfile")){
            try {
                JSONObject obj = new JSONObject(result);
                String filename = obj.optString("file");
                if(!TextUtils.isEmpty(filename)){
                    for (HashMap<String, Object> image : images) {
                        // statusCode carries the request id here; the placeholder's uploadId is
                        // null, so equals is false for it.
                        if (Integer.valueOf(statusCode).equals(image.get("uploadId"))) {
                            image.put("file", filename);
                            uploadedFiles.put(filename);
                        }
                    }
                    ToastUtil.show("图片上传成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/feedbacks/commit-new")){
            try {
                JSONObject obj = new JSONObject(result);
                int errorCode = obj.optInt("errorCode",-1);
                // Any other errorCode, including a missing one (-1), leaves the screen open with
                // no message.
                if (errorCode == 0) {
                    ToastUtil.show(getString(R.string.sucess_feedback));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A press not consumed by a child view hides the keyboard of the focused view.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }
}
