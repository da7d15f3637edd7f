/*
 * Maps numeric tribe result codes to display strings through three separate tables. The tables
 * give the same code different meanings, so a code must be looked up in the table that matches
 * where it came from. For example, code 1 gives a tribe-full-but-can-be-raised text from
 * getErrInfo1 but a tribe-not-found text from getErrInfo2.
 */
package com.alibaba.mobileim.gingko.presenter.tribe;

public class TribeErrInfo {
    /**
     * Starts from an unknown-error text with the code appended and overwrites it only for the
     * listed codes. Codes 5, 8 and 9 have no case, so they keep the fallback; code 5, for
     * instance, yields that text ending in 5.
     */
    public static String getErrInfo1(int code) {
        String str = "未知错误：" + code;
        switch (code) {
        case 0:
            str = "成功";
            break;
        case 1:
            str = "群已满，但还可以提高（未到30个）";
            break;
        case 2:
            str = "已经加入";
            break;
        case 3:
            str = "群已满";
            break;
        case 4:
            str = "validecode不对";
            break;
        case 6:
            str = "黑名单";
            break;
        case 7:
            str = "用户加群满";
            break;
        case 10:
            str = "加群失败";
            break;
        case 11:
            str = "群不存在";
            break;

        default:
            break;
        }
        return str;
    }

    /**
     * Unlisted codes reach default, which appends the code to an unknown-error text; 255 gets its
     * own fixed text instead.
     */
    public static String getErrInfo2(int code) {
        String errString = null;
        switch (code) {
        case 0:
            errString = "操作成功";
            break;
        case 1:
            errString = "群不存在";
            break;
        case 2:
            errString = "群用户不存在";
            break;
        case 3:
            errString = "没有权限操作";
            break;
        case 4:
            errString = "当前群成员已到上限";
            break;
        case 5:
            errString = "用户拥有的群达到了上限";
            break;
        case 6:
            errString = "用户已经存在";
            break;
        case 7:
            errString = "用户是群黑名单";
            break;
        case 8:
            errString = "群验证失败";
            break;
        case 255:
            errString = "其它未知错误";
            break;
        default:
            errString = "未知错误：" + code;
            break;
        }
        return errString;
    }

    /**
     * Unlike the other two methods, returns an empty string for code 0 and for every unlisted
     * code, so the result can be tested with isEmpty before it is shown.
     */
    public static String codeToInfo(int code) {
        String errInfo = "";
        switch (code) {
        case 1:
            errInfo = "该群不存在";
            break;
        case 2:
            errInfo = "该用户不存在";
            break;
        case 3:
            errInfo = "没有权限, 请联系群主或管理员";
            break;
        case 4:
            errInfo = "群成员数量已达到上限";
            break;
        case 5:
            errInfo = "加入群的数量已达到上限";
            break;
        case 6:
            errInfo = "群内已有该成员";
            break;
        case 7:
            errInfo = "该成员已加入黑名单";
            break;
        case 8:
            errInfo = "验证失败";
            break;
        case 9:
            errInfo = "该群成员不存在";
            break;
        case 11:
            errInfo = "需要验证";
            break;
        case 12:
            errInfo = "群管理员数量已达到上限";
            break;
        case 13:
            errInfo = "拥有的群数量已超过上限";
            break;
        case 14:
            errInfo = "该群已存在";
            break;
        case 20:
            errInfo = "无法处理，已有管理员(或群主)处理过了该请求";
            break;
        default:
            errInfo = "";
        }
        return errInfo;
    }
}
