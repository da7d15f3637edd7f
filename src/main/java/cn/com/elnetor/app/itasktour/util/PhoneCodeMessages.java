/*
 * Maps the phone-verification error numbers 103, 1012 and 1008 to their own message resources. Any
 * other value, including 0 or a negative number, falls back to the generic vcode_error string.
 */
package cn.com.elnetor.app.itasktour.util;

import cn.com.elnetor.app.itasktour.R;

public class PhoneCodeMessages {
    public static int getErrorMessageRes(int errno) {
        if (errno == 103) {
            return R.string.msg_result_phone_code_103;
        } else if (errno == 1012) {
            return R.string.msg_result_phone_code_1012;
        } else if (errno == 1008) {
            return R.string.msg_result_phone_code_1008;
        } else {
            return R.string.vcode_error;
        }
    }
}
