/*
 * Static holder for attribute index arrays; the private constructor prevents instances. The length
 * of each array here must cover every index that the matching view reads.
 */
package attrs;

/**
 * 几个公共视图读取属性用的数组（按下标读取）。
 * BackTopTitleView 的属性在资源里声明（attrs.xml），布局按需设置；其余几个资源里没有声明属性，
 * 数组只给出视图读取的长度，各项都取视图里的默认值。
 */
public final class CommonSettingStyleables {

    /** BackTopTitleView 读取下标 0..15 */
    public static final int[] BackTopTitleView = cn.com.elnetor.app.itasktour.R.styleable.BackTopTitleView;

    /** CommonSettingView 读取下标 0..3 */
    public static final int[] CommonSettingView = new int[4];

    /** PageControlView 读取下标 0..4 */
    public static final int[] PageControlView = new int[5];

    /** JzvdStdMp3、TaskDetailJzvdStd 的圆角，读取下标 0..4 */
    public static final int[] JzvdStdRound = new int[5];

    private CommonSettingStyleables() {
    }
}
