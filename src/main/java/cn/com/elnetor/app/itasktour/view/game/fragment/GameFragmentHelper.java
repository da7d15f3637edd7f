/*
 * Declares an empty final class with no fields or methods.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

public final class GameFragmentHelper {
}
