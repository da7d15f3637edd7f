/*
 * Options are built through Builder, which fills a single CropOptions and returns that same
 * instance from both create() and build(); the getters are the only way to read it. The defaults
 * are a 1:1 aspect with cropping on, no circle, and an output size of 0 until one is set.
 */
package crop;

/**
 * 拍照后的裁剪：按宽高比从中间裁出，再缩放到输出尺寸；可裁成圆形。
 */
public class CropOptions {

    private int aspectX = 1;
    private int aspectY = 1;
    private int outputX;
    private int outputY;
    private boolean circle;
    private boolean crop = true;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public boolean isCircle() {
        return circle;
    }

    public boolean isCrop() {
        return crop;
    }

    public static class Builder {

        /**
         * Every setter writes into this one instance, so setting a value after create() still
         * changes the object already returned.
         */
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        /**
         * 宽高比相同的两边，如 1 为正方形。
         */
        public Builder setAspect(int aspect) {
            // Both sides get the same number, so any value gives a square ratio, e.g. 3 gives 3:3.
            options.aspectX = aspect;
            options.aspectY = aspect;
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        /**
         * setWidth and setHeight are aliases for setOutputX and setOutputY.
         */
        public Builder setWidth(int width) {
            return setOutputX(width);
        }

        public Builder setHeight(int height) {
            return setOutputY(height);
        }

        /**
         * 1 为裁剪，0 为不裁剪。
         */
        public Builder setCrop(int crop) {
            // Any nonzero value turns cropping on, so 2 behaves like 1.
            options.crop = crop != 0;
            return this;
        }

        public Builder setCircle(boolean circle) {
            options.circle = circle;
            return this;
        }

        /**
         * 由本库自己裁剪（不调用系统裁剪）；本库总是自己裁剪。
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }

        public CropOptions build() {
            return options;
        }
    }
}
