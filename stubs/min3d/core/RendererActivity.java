// Stand-in for min3d's RendererActivity: an activity with a GL view that draws nothing. After
// onCreate it calls initScene(), then updateScene() about 30 times a second while resumed, on the
// main looper.
package min3d.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class RendererActivity extends Activity {
    protected GLSurfaceView _glSurfaceView;
    public Scene scene;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean sceneInitialized;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            updateScene();
            handler.postDelayed(this, 33);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = new Scene();
        _glSurfaceView = new GLSurfaceView(this);
        glSurfaceViewConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In min3d the renderer calls initScene and updateScene on its GL rendering thread, not on
        // the main thread as this stub does.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!sceneInitialized) {
                    sceneInitialized = true;
                    initScene();
                }
                handler.removeCallbacks(frame);
                handler.post(frame);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    protected void glSurfaceViewConfig() {
    }

    public void initScene() {
    }

    public void updateScene() {
    }

    public void changeScene(int newSceneWidth, int newSceneHeight) {
    }
}
