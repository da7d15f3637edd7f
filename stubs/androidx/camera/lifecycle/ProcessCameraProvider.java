// Stand-in for CameraX's ProcessCameraProvider: binds use cases to a camera that shows nothing and
// whose focusing succeeds at once.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * The owner, selector and use cases are ignored and no camera opens, unlike CameraX, which
     * binds the use cases to the lifecycle.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        final CameraControl control = new CameraControl() {
            @Override
            public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
                return Futures.immediateFuture(FocusMeteringResult.create(true));
            }
        };
        return new Camera() {
            @Override
            public CameraControl getCameraControl() {
                return control;
            }
        };
    }

    public void unbindAll() {
    }
}
