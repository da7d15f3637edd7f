package cn.com.elnetor.app.itasktour.util;

import java.util.Random;

public class RandomUtils {
    /**
     * Returns a value in [min, max), e.g. (3, 7) gives 3 to 6. An empty range returns 0 even when
     * 0 lies outside it.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return 0;
        }
        Random random = new Random();
        // random.nextInt(bound) 生成 [0, bound) 范围内的整数
        // 我们需要生成 [min, max) 范围内的整数
        // 所以，我们可以先生成一个 [0, max - min) 范围内的整数，然后加上 min
        int diff = max - min;
        int randomInt = random.nextInt(diff);
        return randomInt + min;
    }
}
