/*
 * Empty class with no fields or methods; an instance carries no data.
 */
package cn.com.elnetor.app.itasktour.funbase;

public class BeaconFind {
}
