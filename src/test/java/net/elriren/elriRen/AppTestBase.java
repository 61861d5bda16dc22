/*
 * Test classes extend this to get one @After step. It sets Picasso's private static singleton
 * field back to null by reflection, so the next test's application can install its own.
 */
package net.elriren.elriRen;

import com.squareup.picasso.Picasso;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Robolectric starts the application anew for each test in one JVM; Picasso's singleton outlives
 * it, so it is cleared after each test as a new process would have it.
 */
public abstract class AppTestBase {
    @After
    public void clearPicassoSingleton() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
