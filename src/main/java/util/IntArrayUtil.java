package util;

/**
 * Helpers for int arrays.
 */
public final class IntArrayUtil {

    private IntArrayUtil() {
    }

    /** True if value is one of the elements of array. */
    public static boolean contains(int[] array, int value) {
        for (int element : array) {
            if (element == value) return true;
        }
        return false;
    }

    /** The elements of array as Integers, in the same order. */
    public static Integer[] boxed(int[] array) {
        Integer[] out = new Integer[array.length];
        for (int i = 0; i < array.length; i++) out[i] = array[i];
        return out;
    }
}
