package unnamed;

/**
 * Describes a subscriber class, its handler methods and an optional parent entry.
 */
public interface SubscriberInfo {

    Class<?> getSubscriberClass();

    org.greenrobot.eventbus.n[] getSubscriberMethods();

    SubscriberInfo getSuperSubscriberInfo();

    boolean shouldCheckSuperclass();

}
