/*
 * Exposes static integer helpers (min, max, clamp) and factories for IntRange2 and IntTuple,
 * forwarding each call unchanged to the same-named static method of ArithmeticBase, which the
 * class also extends.
 */
package math.ops;

public final class ArithmeticOps extends ArithmeticBase {

    public static int min(int a, int b) {
        return ArithmeticBase.min(a, b);
    }

    public static int max(int a, int b) {
        return ArithmeticBase.max(a, b);
    }

    public static int clamp(int v, int min, int max) {
        return ArithmeticBase.clamp(v, min, max);
    }

    public static IntRange2 newIntRange(int start, int count) {
        return ArithmeticBase.newIntRange(start, count);
    }

    public static IntRange2 withIndex(IntRange2 range, int i) {
        return ArithmeticBase.withIndex(range, i);
    }

    public static IntTuple newIntTuple(int left, int right) {
        return ArithmeticBase.newIntTuple(left, right);
    }
}
