package config;

/**
 * 从相册选照片的设置：一次只选一张，不在相册里拍照。
 */
public class PhotoPickerConfig {

    /**
     * Each getDefault call returns a new instance, so one caller's changes never reach another.
     */
    public int count = 1;
    public boolean showCamera = false;

    public static PhotoPickerConfig getDefault() {
        return new PhotoPickerConfig();
    }
}
