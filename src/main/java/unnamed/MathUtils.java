/*
 * Static helpers for Euclidean distance, summing an int array and rounding floats.
 */
package unnamed;

public final class MathUtils {

    private MathUtils() {
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float distanceInt(int x1, int y1, int x2, int y2) {
        int x = x1 - x2;
        int y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculates sum of elements
     *
     * @return sum
     */
    public static int sum(int[] array) {
        // An empty array gives 0.
        int sum = 0;
        for (int value : array) {
            sum += value;
        }
        return sum;
    }

    public static int round(float d) {
        // Rounds half away from zero, because the cast truncates toward zero: 2.5 becomes 3 and
        // -2.5 becomes -3.
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }

}
