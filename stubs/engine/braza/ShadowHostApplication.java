// Host side (not the engine): a device's ActivityThread creates the manifest's content providers (such as
// firebase's init provider) before Application.onCreate; Robolectric does not, so this shadow does it. As on a
// device, the public folders (Pictures) are under the external storage, and each app (process) finds the
// FileProvider's roots anew.
package braza;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;

@Implements(Application.class)
public class ShadowHostApplication extends ShadowApplication {
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo info : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            provider.attachInfo(application, info);
        }
    }
}
