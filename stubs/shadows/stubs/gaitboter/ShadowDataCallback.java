// Stands in for the Android-only native gait module behind DataProcess.DataCallback, under Robolectric.
package stubs.gaitboter;

import com.alnenor.gaitboter.DataProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Skips DataProcess.DataCallback's static Loader.load(). Its allocate() and callback() stay no-ops,
 * so a callback is a Java object with no native peer; the stand-in module never calls it.
 */
@Implements(value = DataProcess.DataCallback.class, isInAndroidSdk = false)
public class ShadowDataCallback {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
