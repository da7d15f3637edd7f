package loading;

/**
 * 带加载提示的对象（请求期间显示 LoadingView）
 */
public interface Loadable {
}
