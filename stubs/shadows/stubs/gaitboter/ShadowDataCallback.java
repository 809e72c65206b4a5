// Stands in for the native gait module (libjniDataProcess, Android-only) under Robolectric: skips
// DataProcess.DataCallback's static Loader.load(). Its allocate() and callback() stay no-ops, so a
// callback is a Java object with no native peer; the stand-in module never calls it.
package stubs.gaitboter;

import com.alnenor.gaitboter.DataProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DataProcess.DataCallback.class, isInAndroidSdk = false)
public class ShadowDataCallback {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
