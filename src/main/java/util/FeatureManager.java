package util;

/**
 * Which optional parts of the RTC engine are present. The audio mix module is plain Java here, so
 * it is always available.
 */
public class FeatureManager {

    private static final FeatureManager INSTANCE = new FeatureManager();

    public String customSharedLibraryDir;

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public void setCustomSharedLibraryDir(String dir) {
        customSharedLibraryDir = dir;
    }

    public boolean isAudioMixAvailable() {
        return true;
    }

    /**
     * Whether the built-in beauty filter is used; there are no remote feature switches here, so
     * the given default holds.
     */
    public static boolean isEnabled(boolean defaultValue) {
        return defaultValue;
    }
}
