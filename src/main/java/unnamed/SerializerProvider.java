/*
 * Maps a class to the SubscriberInfo to use for it.
 */
package unnamed;

public interface SerializerProvider {
    SubscriberInfo getSerializer(Class<?> clazz);
}
