/*
 * EventBus subscriber info backed by a fixed array of this package's SubscriberMethod entries,
 * which are converted into EventBus SubscriberMethod objects each time they are requested.
 */
package unnamed;

import org.greenrobot.eventbus.meta.AbstractSubscriberInfo;

public class IndexedSubscriberInfo extends AbstractSubscriberInfo {
    private final SubscriberMethod[] subscriberInfos;

    public IndexedSubscriberInfo(Class type, boolean shouldCheckSuperclass, SubscriberMethod[] subscriberInfos) {
        // Passes null where a super subscriber info class would go.
        super(type, null, shouldCheckSuperclass);
        this.subscriberInfos = subscriberInfos;
    }

    @Override
    public synchronized org.greenrobot.eventbus.SubscriberMethod[] getSubscriberMethods() {
        int length = subscriberInfos.length;
        org.greenrobot.eventbus.SubscriberMethod[] methods = new org.greenrobot.eventbus.SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethod info = subscriberInfos[i];
            methods[i] = createSubscriberMethod(info.method, info.eventType, info.threadMode, info.priority, info.sticky);
        }
        return methods;
    }

}
