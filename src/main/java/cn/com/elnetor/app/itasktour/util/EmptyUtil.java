/*
 * Declares a final class with no declared members.
 */
package cn.com.elnetor.app.itasktour.util;

public final class EmptyUtil {
}
