/*
 * Checks that Robolectric reads the app's manifest by finding targetSdkVersion 30 on the running
 * Application.
 */
package rtc.sdk;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void manifestIsRead() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(30, app.getApplicationInfo().targetSdkVersion);
    }
}
