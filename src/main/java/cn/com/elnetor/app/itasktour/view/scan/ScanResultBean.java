/*
 * Holds a scan's text and the class name of the page that asked for it, as plain mutable fields
 * with getters and setters.
 */
package cn.com.elnetor.app.itasktour.view.scan;

/**
 * 扫码结果：扫到的文字和发起扫码的页面（类名），经事件总线送回发起的页面。
 */
public class ScanResultBean {

    private String source;
    private String result;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
