/**
 * Does arithmetic on 16.16 fixed-point ints through long intermediates: mul shifts the product
 * right by 16, div shifts the dividend left by 16 and throws ArithmeticException on a zero
 * divisor, and sqrt takes the bitwise integer square root of a<<16.
 */
public final class FixedPoint {

    public static final int mul(int a, int b) {
        return (int)((long)a * b >> 16);
    }

    public static final int div(int a, int b) {
        return (int)(((long)a << 16) / b);
    }

    public static final int sqrt(int a) {
        if (a <= 0) {
            return 0;
        }
        long value = (long)a << 16;
        long root = 0;
        long bit = 1L << 46;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int)root;
    }
}
