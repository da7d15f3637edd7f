/*
 * Limits an edit field by a weighted length. Each character in the basic CJK block counts as two
 * and every other character as one. Any inserted text that holds a character that is neither a
 * letter nor a digit is rejected outright. When an insertion would go over the limit, the longest
 * prefix of it that still fits is kept instead.
 */
package cn.com.elnetor.app.itasktour.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseLengthFilter implements InputFilter {
    int maxLength;
    String chineseRegex = "[\\u4e00-\\u9fa5]";
    public ChineseLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 获取中文字数
     */
    private int countChineseChars(String str) {
        Pattern pattern = Pattern.compile(chineseRegex);
        Matcher matcher = pattern.matcher(str);
        // 目标字符串中包含的中文数量
        int count = 0;
        while (matcher.find()) {
            // 返回匹配组中的数量
            for (int i = 0; i <= matcher.groupCount(); i++) {
                count++;
            }
        }

        return count;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            // A single space, punctuation mark or symbol drops the whole insertion.
            if (!Character.isLetterOrDigit(source.charAt(i))) {
                return "";
            }
        }

        int destChineseCount = countChineseChars(dest.toString());
        int destLen = dest.toString().length() + destChineseCount;
        int sourceLen = source.toString().length() + countChineseChars(source.toString());

        if(destLen+sourceLen > maxLength) {
            if(destLen<maxLength){
                // 逐个字符增加，直到达到最大长度
                int count = 0;
                int len = 0;
                // The prefix grows one character at a time. For example, with a limit of 10, dest
                // "ab中" weighs 4 and source "中文字x" weighs 7. Prefixes then weigh 2, 4 and 6, and
                // at 6 the total reaches 10, so "中文字" is kept.
                while(len + destLen< maxLength){
                    count++;
                    String newStr = source.subSequence(0, count).toString();
                    len = newStr.toString().length()+countChineseChars(newStr);
                    if (destLen+len > maxLength) {
                        count--;
                    }
                }
                switch (count){
                    case 0:
                        return "";
                    default:
                        return source.subSequence(0, count).toString();
                }
            }else{
                return "";
            }
        }else{
            return source;
        }
    }
}
