/*
 * Checks that starting the application installs Picasso and sets ElrirenApi.baseUrl from the
 * stored server setting. It then checks that storing a new serverIP and calling init again updates
 * baseUrl.
 */
package net.elriren.elriRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.squareup.picasso.Picasso;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.ElrirenApi;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest extends AppTestBase {

    @Test
    public void startInstallsPicassoAndReadsTheServerSetting() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // BaseApplication already installed its own Picasso as the singleton.
        assertThrows(IllegalStateException.class,
                () -> Picasso.setSingletonInstance(new Picasso.Builder(app).build()));
        // Nothing stored yet: the setting's default, not the field's initial value.
        assertEquals("https://media-server.example/", ElrirenApi.baseUrl);

        // baseUrl is read from SecurePreferences when init runs, so the stored value takes effect
        // only after init is called again.
        SecurePreferences.setValue("serverIP", "http://test-vm.example:2750/");
        ElrirenApi.init(app);
        assertEquals("http://test-vm.example:2750/", ElrirenApi.baseUrl);
    }
}
