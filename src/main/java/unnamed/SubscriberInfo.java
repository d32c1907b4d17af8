/*
 * Restates EventBus's SubscriberInfo contract, narrowing getSuperSubscriberInfo to return this
 * package's interface.
 */
package unnamed;

public interface SubscriberInfo extends org.greenrobot.eventbus.meta.SubscriberInfo {

    Class<?> getSubscriberClass();

    org.greenrobot.eventbus.SubscriberMethod[] getSubscriberMethods();

    SubscriberInfo getSuperSubscriberInfo();

    boolean shouldCheckSuperclass();

}
