/*
 * A final class with no fields or methods of its own, so it holds no state.
 */
package cn.com.elnetor.app.itasktour.util;

public final class EmptyHolder {
}
