/*
 * Event object wrapping one TraceEquipBean.DataBean, set at construction and replaceable through
 * the setter without a null check.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class UseEquipEvent {

    private TraceEquipBean.DataBean dataBean;

    public UseEquipEvent(TraceEquipBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public TraceEquipBean.DataBean getDataBean() {

        return dataBean;
    }

    public void setDataBean(TraceEquipBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }
}
