/*
 * Returns the first element an iterable yields, or null when empty.
 */
package unnamed;

public final class CollectionUtils {

    public static <T> T firstOrNull(Iterable<T> iterable, Object ignored) {
        for(T item : iterable) {
            return item;
        }
        return null;
    }

}
