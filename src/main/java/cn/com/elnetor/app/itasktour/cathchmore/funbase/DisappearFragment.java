/*
 * Declares an empty class with no fields or methods, so an instance carries nothing but its type.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class DisappearFragment {
}
