package com.alibaba.mobileim.gingko.model.contact;

import java.util.regex.Pattern;

/**
 * <p/>
 * 可搜索的接口。可在该接口数据进行拼音排序，拼音过滤等<br>
 */
public interface ISearchable<T> {

    /**
     * 返回ID
     *
     * @return 返回ID
     */
    public T getId();

    /**
     * 返回显示名称
     *
     * @return 返回显示名称
     */
    public String getShowName();

    /**
     * 返回图像
     *
     * @return 返回图像
     */
    public String getIcon();

    /**
     * 是否以中文开头
     */
    public boolean isFirstCharChinese();


    /**
     * 返回汉字的拼音全拼
     * <p/>
     * 如果isFirstCharChinese则必须返回拼音<br>
     * 如果是一个汉字，例如 张<br>
     * 则返回两个拼音：张大千 zhangdaqian zhangdaiqian<br>
     * 如果有两个汉字，如张三，则返回多音字所有组合：<br>
     * 张三 zhangshen zhangsan zhangshang<br>
     *
     * @return 返回汉字的拼音列表
     */
    public String[] getPinyins();

    /**
     * 将String解析成数组后传入
     *
     * @return 返回汉字的拼音简拼列表
     */
    public String[] getShortPinyins();

    /**
     * 匹配单个中文字符：[\\u4e00-\\u9fa5]
     */
    public static final Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");

}
