/*
 * Empty class with no fields or methods; only its type carries information.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class NewEquipNotifyEvent {
}
