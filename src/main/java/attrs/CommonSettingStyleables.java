package attrs;

/**
 * 几个公共视图读取属性用的数组（按下标读取）。
 * 资源里没有为这些视图声明属性，布局也不设置它们：数组只给出视图读取的长度，各项都取视图里的默认值。
 */
public final class CommonSettingStyleables {

    /** BackTopTitleView 读取下标 0..15 */
    public static final int[] BackTopTitleView = new int[16];

    /** CommonSettingView 读取下标 0..3 */
    public static final int[] CommonSettingView = new int[4];

    /** PageControlView 读取下标 0..4 */
    public static final int[] PageControlView = new int[5];

    /** JzvdStdMp3、TaskDetailJzvdStd 的圆角，读取下标 0..4 */
    public static final int[] JzvdStdRound = new int[5];

    private CommonSettingStyleables() {
    }
}
