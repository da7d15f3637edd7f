/*
 * Empty marker type with no state; only its class identifies it.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class JumpFinishFragmentEvent {

}
