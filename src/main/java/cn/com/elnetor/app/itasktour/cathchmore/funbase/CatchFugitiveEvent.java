/*
 * Declares an empty class, so an instance carries no data and only its type tells it apart.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

public class CatchFugitiveEvent {
}
