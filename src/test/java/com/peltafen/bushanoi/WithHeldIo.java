package com.peltafen.bushanoi;

import com.peltafen.config.BusPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Server calls on RxJava's io scheduler are held until the test releases them with io.triggerActions(). */
public abstract class WithHeldIo extends WithStubServer {
    protected final TestScheduler io = new TestScheduler();

    @Before
    public void holdIo() {
        BusPreferences.init(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
    }

    @After
    public void releaseIo() {
        RxJavaPlugins.reset();
    }
}
