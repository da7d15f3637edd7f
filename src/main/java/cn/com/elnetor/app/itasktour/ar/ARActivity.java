/*
 * Runs image-recognition scanning for one task. It builds a JSON list of the task's scan images,
 * passes it to native code, and shows a 3D result (a parsed model, or a textured box) while the
 * native side reports a target found. setTask and setOnARResultListener are static and must be
 * called before launch, because onCreate and initScene read mTask. The static methods callback and
 * targetfound write static state that updateScene reads every frame. Two GL surfaces are stacked:
 * a GLView whose Renderer forwards to native init, resize and render, and the min3d surface drawn
 * on top for the result scene. The listener gets true only from the finish button while a result
 * is shown, and false from the back button or back press.
 */
package cn.com.elnetor.app.itasktour.ar;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.view.dialog.TipDialog;
import cn.garretix.engine.GarreTix;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import min3d.Shared;
import min3d.Utils;
import min3d.core.Object3dContainer;
import min3d.core.RendererActivity;
import min3d.objectPrimitives.Box;
import min3d.parser.IParser;
import min3d.parser.Parser;
import min3d.vos.Light;
import min3d.vos.Number3d;
import min3d.vos.TextureVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARActivity extends RendererActivity {
    private final float FILTERING_FACTOR = 0.3f;
    /**
     * Radii of the elliptical orbit the camera follows around the parsed model in updateScene.
     */
    private final float CAM_RADIUS_X = 20.0f;
    private final float CAM_RADIUS_Y = 15.0f;
    private final float CAM_RADIUS_Z = 30.0f;
    private final float ROTATION_SPEED = 1.0f;

    /**
     * Both native libraries are loaded when the class is initialized, before any native method
     * below can be called.
     */
    static
    {
        System.loadLibrary("GarreTix");
        System.loadLibrary("ittar");
    }

    static String key = "YOUR_GARRETIX_LICENSE_KEY";

    private native boolean nativeInit(String arJsonString);
    private native void nativeRotationChange(boolean portraitFlag);
    private native void nativeDestory();
    public static native void nativeInitGL();
    public static native void nativeResizeGL(int w, int h);
    public static native void nativeRender();

    /**
     * Static, so it outlives a single activity and must be set before the activity starts.
     */
    private static OnARResultListener mListener;
    private ImageButton back_btn;
    private RelativeLayout finish_btn;
    private TextView find_result;
    private Object3dContainer resultObj;

    private static TaskBean mTask;
    private boolean resultShowed;
    private Box box;
    /**
     * Orbit angle in degrees; it grows by ROTATION_SPEED on each frame while a target is found and
     * a model exists.
     */
    private float degrees;
    private View scanner_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // All AR setup, including GarreTix.initialize and the GL views, runs only when a task with
        // scan images was set; otherwise just the layout is shown.
        if(null != mTask && mTask.getARScanImages() != null){
            // Returns before GarreTix.initialize when the camera cannot be used.
            if(!CommonUtil.isCameraCanUse()) {
                showPermissionDialog();
                return;
            }

            GarreTix.initialize(this,key);

            List<String> arImgList = mTask.getARScanImages();
            JSONObject obj;
            JSONArray array;
            // Stays empty if building the JSON throws, and that empty string is then passed on to
            // nativeInit.
            String arJsonString = "";
            try {
                obj = new JSONObject();
                array = new JSONArray();
                String localPath;
                for(int i = 0 ; i < arImgList.size();i++){
                    //identityNumber-xxxxxxxxxxxx.jpg
                    String imageUrl = arImgList.get(i);
                    //identityNumber-xxxxxxxxxxxx.jpg
                    localPath = CommonUtil.getImagePath(imageUrl,TaskBean.class);
                    JSONObject subObj = new JSONObject();
                    //识别的时候只要去掉后缀，用前缀做识别就可以
                    subObj.put("image", localPath);
                    // The name is the local path cut at its first dot, e.g. "/imgs/abc-123.jpg"
                    // gives "/imgs/abc-123".
                    subObj.put("name", localPath.substring(0,localPath.indexOf(".")));
                    array.put(subObj);
                    // The first scan image is also shown on screen from its network URL.
                    if(i == 0){
                        ImageView imageView = (ImageView) findViewById(R.id.ar_scan_image);
                        CommonUtil.showNetImage(this,imageView,imageUrl);
                    }
                }

                // With no images the "images" key is left out, so the JSON is "{}".
                if(array.length() > 0) {
                    obj.put("images", array);
                }
                arJsonString = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reset because the flag is static and may still hold the value from an earlier scan.
            sbTargetfound = false;
            resultShowed = false;
            ((ViewGroup) findViewById(R.id.min3d)).addView(this._glSurfaceView);
            nativeRotationChange(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0);
            // Draws the min3d result surface above the camera GLView, which is only a media
            // overlay.
            this._glSurfaceView.setZOrderOnTop(true);

            back_btn = (ImageButton)findViewById(R.id.back_btn);
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null){
                        mListener.onResult(false);
                    }
                    finish();
                }
            });

            finish_btn = (RelativeLayout) findViewById(R.id.finish_btn);
            finish_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored until a result is shown.
                    if(find_result.getVisibility() == View.VISIBLE){
                        if(mListener != null){
                            mListener.onResult(true);
                        }
                        finish();
                    }
                }
            });

            find_result = (TextView) findViewById(R.id.find_result);
            find_result.setVisibility(View.GONE);
            scanner_line = findViewById(R.id.scanner_line);
            // After 500 ms the line sweeps down the full screen height in 5 s, repeating without
            // end.
            scanner_line.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, DisplayUtil.getScreenHeight());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(5000);
                    scanner_line.startAnimation(anim);
                    scanner_line.bringToFront();
                }
            },500);

            addGLView(arJsonString);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        nativeRotationChange(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0);
    }

    /**
     * Waits until the previous GLView has been destroyed, retrying every 500 ms through
     * scanner_line's handler, before adding a new one and calling nativeInit with the image JSON.
     */
    private void addGLView(final String arJsonString) {
        if(GLView.isLastDestoried()){
            GLView glView = new GLView(this);
            glView.setRenderer(new Renderer());
            glView.setZOrderMediaOverlay(true);
            ((ViewGroup) findViewById(R.id.preview)).addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nativeInit(arJsonString);
        }else{
            scanner_line.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addGLView(arJsonString);
                }
            },500);
        }
    }

    public static void setTask(TaskBean task) {
        mTask = task;
    }

    public static void setOnARResultListener(OnARResultListener listener){
        mListener = listener;
    }

    public interface OnARResultListener{
        public void onResult(boolean isSuccess);
    }

    @Override
    protected void onDestroy() {
        // Native resources are released before the base class tears down the activity.
        nativeDestory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GarreTix.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GarreTix.onPause();
    }

    /**
     * Counts callback calls; times and position are static and shared across instances.
     */
    static int times = 0;
    private static float position[] = new float[]{
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f };

    /**
     * Stores model times view in position on calls 1, 11, 21 and so on, because times wraps to 0
     * when it reaches 10.
     */
    public static void callback(float[] m, float[] v, float[] p) {
        if (times == 0) {
            Matrix.multiplyMM(position, 0, m, 0, v, 0);//m:model,v:view
        }
        times++;
        if (times == 10) times = 0;
    }
    private static boolean sbTargetfound = false;
    /**
     * Writes the flag that updateScene polls each frame to show or hide the result.
     */
    public static void targetfound(boolean tf) {
        sbTargetfound = tf;
    }

    @Override
    public void initScene() {
        // Clears to all-zero color, including alpha, so with the translucent surface the camera
        // preview shows through.
        scene.backgroundColor().setAll(0);

        // A model file is parsed from the result directory, scaled to 0.3 and placed at the
        // origin; if parsing fails, the textured box is used instead.
        if(mTask.androidARScanResult != null){
            IParser parser = Parser.createParser(CommonUtil.getARResultPath() + mTask.androidARScanResult, false);
            if(parser !=null){
                parser.parse();
                resultObj = parser.getParsedObject();

                if(resultObj != null){
                    resultObj.scale().x = resultObj.scale().y = resultObj.scale().z = 0.3f;
                    resultObj.position().x = resultObj.position().y = resultObj.position().z = 0.0f;
                    resultObj.vertexColorsEnabled(false);
                }
            }
        }

        Light light = new Light();
        scene.lights().add( light );

        if(resultObj == null){
            box = new Box(1, 1, 1);
            box.vertexColorsEnabled(false);
            Bitmap b = Utils.makeBitmapFromResourceId(this, R.drawable.icon_box);
            Shared.textureManager().addTextureId(b, "uglysquares", false);
            b.recycle();
            TextureVo texture = new TextureVo("uglysquares");
            box.textures().add(texture);
            scene.addChild(box);
        }else{
            scene.addChild(resultObj);
            scene.camera().target = resultObj.position();
        }

    }

    @Override
    public void updateScene() {
        if(sbTargetfound){
            resultShowed = true;
            // The visibility check keeps the UI change from being posted on every frame; views are
            // changed through post so the change runs on the UI thread.
            if(find_result != null && find_result.getVisibility() == View.GONE){
                find_result.post(new Runnable() {
                    @Override
                    public void run() {
                        scanner_line.clearAnimation();
                        scanner_line.setVisibility(View.GONE);
                        find_result.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Children removed while the target was lost are added back here.
            if(scene.numChildren() == 0){
                if(resultObj != null){
                    scene.addChild(resultObj);
                }else if(box != null){
                    scene.addChild(box);
                }
            }

            if(resultObj != null){
                // At 90 degrees r is π/2, so the camera sits at x 0, y 15, z 30.
                float r = degrees * (float) (Math.PI / 180);
                scene.camera().position.x =  (float) Math.cos(r) * CAM_RADIUS_X;
                scene.camera().position.y =  (float) Math.sin(r) * CAM_RADIUS_Y;
                scene.camera().position.z =  (float) Math.sin(r) * CAM_RADIUS_Z;
                degrees +=  ROTATION_SPEED;
            }else if(box != null){
                // The camera comes from the column-major matrix: elements 12–14 (translation) give
                // the position, 8–10 the target, and 4–6 with x and z negated the up axis.
                scene.camera().position = new Number3d(position[12], position[13], position[14]);
                scene.camera().target = new Number3d(position[8], position[9], position[10]);
                scene.camera().upAxis = new Number3d(-position[4], position[5], -position[6]);
                scene.camera().frustum.zNear(0.2f);
                scene.camera().frustum.zFar(500f);
                scene.camera().frustum.shortSideLength(0.5f);
            }
        }else{
            // When the target is lost, both objects leave the scene and the scanner line comes
            // back in place of the result text.
            if(resultObj != null){
                scene.removeChild(resultObj);
            }

            if(box != null){
                scene.removeChild(box);
            }

            if(find_result != null && find_result.getVisibility() == View.VISIBLE){
                find_result.post(new Runnable() {
                    @Override
                    public void run() {
                        TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, DisplayUtil.getScreenHeight());
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setDuration(5000);
                        scanner_line.startAnimation(anim);
                        scanner_line.bringToFront();
                        scanner_line.setVisibility(View.VISIBLE);
                        find_result.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Renderer for the GLView; each surface event forwards to the matching native call.
     */
    public class Renderer implements GLSurfaceView.Renderer {
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            nativeInitGL();
        }

        public void onSurfaceChanged(GL10 gl, int w, int h) {
            nativeResizeGL(w, h);
        }

        public void onDrawFrame(GL10 gl) {
            nativeRender();
        }
    }

    @Override
    public void changeScene(int newSceneWidth, int newSceneHeight) {

    }

    @Override
    public void onBackPressed() {
        if(mListener != null){
            mListener.onResult(false);
        }

        super.onBackPressed();
    }

    @Override
    protected void glSurfaceViewConfig() {
        // RGBA with 8 bits per channel, a 16-bit depth buffer and no stencil; the translucent
        // format lets the preview below show through.
        this._glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this._glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    protected void showPermissionDialog(){
        TipDialog dialog = new TipDialog(this);
        dialog.setCancelable(true);
        // The first button label is empty; only the white button acts, opening the app's settings
        // page.
        dialog.setDialogButtonText("",getString(R.string.i_got_it));
        dialog.uploadData(getString(R.string.app_tips), getString(R.string.camera_permission_off), 0, false);
        dialog.setOnTipClickListener(new TipDialog.OnTipClickListener() {
            @Override
            public void onGreenButtonClick() {
                //暂时不做啥
            }

            @Override
            public void onWhiteButtonClick() {
                goToAppSetting();
            }
        });
        dialog.show();
    }

    private void goToAppSetting() {
        // Opens this app's own details page in system settings.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 152);
    }
}
