package loading;

/**
 * 加载提示：请求开始时 show，结束时 hide
 */
public interface LoadingView {

    boolean isLoading();

    void show();

    void hide();
}
