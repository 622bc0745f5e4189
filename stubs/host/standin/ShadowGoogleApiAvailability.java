package standin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for one check of the real play-services-base 18.5.0, for the tests and the start
 * (Robolectric shadow, applied with @Config(shadows = ...)). GoogleApiAvailability's own check
 * also verifies that the Play services package is signed with Google's certificate, which a
 * package installed on Robolectric's package manager can't be. This does the rest of that check
 * on the host's package manager: "com.google.android.gms" installed, at least
 * GOOGLE_PLAY_SERVICES_VERSION_CODE, enabled. Everything else (error dialogs, codes) stays the
 * library's own.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        PackageInfo gms;
        try {
            gms = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        if (gms.versionCode < GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) {
            return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        if (gms.applicationInfo != null && !gms.applicationInfo.enabled) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        return ConnectionResult.SUCCESS;
    }
}
