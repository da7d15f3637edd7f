// Stand-in for CameraX's CameraSelector: which lens to bind.
package androidx.camera.core;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    CameraSelector() {
    }

    public static final class Builder {
        /**
         * Ignored, unlike CameraX, whose selector filters cameras by lens.
         */
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
