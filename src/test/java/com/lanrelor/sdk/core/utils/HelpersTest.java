/*
 * Robolectric tests that pin how AppInfoHelper2 and SystemPropertyHelper cache what they read in
 * MemoryCache. The first lookup's result is kept, and a later change to the package manager or to
 * system properties is not seen. A failed lookup that returned a fallback also stays, but a lookup
 * that returned null is tried again. freshProcess must run before each test, so that every test
 * starts from the first lookup.
 */
package com.lanrelor.sdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemProperties;

import com.lanrelor.orion.hx.cache.MemoryCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Arbitrary certificate bytes; the cast is needed because 0xFF lies outside Java's signed byte
     * range.
     */
    private static final byte[] CERT = {0x30, 0x0A, (byte) 0xFF, 0x7F};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched from the same application, so the assertSame below requires the helper to hand back
     * this exact instance.
     */
    private final PackageManager packageManager = app.getPackageManager();

    @Before
    public void freshProcess() {
        // a null in the cache is looked up again, as in a new process
        for (String key : new String[] {"app.version.code", "app.version.name", "package.info", "package.manager",
                "package.signature", "food.test.property"}) {
            // MemoryCache keeps its map in a static field, so a key left out of this list could
            // keep a value stored by an earlier test.
            MemoryCache.put(key, null);
        }
    }

    @Test
    public void appInfo() throws Exception {
        // Set before any helper call, so the first lookup sees and caches a package that carries
        // this certificate.
        shadowOf(packageManager).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(CERT)};
        assertEquals(1, AppInfoHelper2.getAppVersionCode(app));
        assertEquals("1.0", AppInfoHelper2.getAppVersionName(app));
        assertEquals("com.galberio.foodgame", AppInfoHelper2.getPackageName(app));
        assertSame(packageManager, AppInfoHelper2.getPackageManager(app));
        assertEquals("com.galberio.foodgame", AppInfoHelper2.getPackageInfo2(app).packageName);
        // Expected form: the SHA-1 of CERT, each byte as two uppercase hex digits, joined by
        // colons; 20 bytes give 40 digits plus 19 colons, 59 characters.
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(CERT)) {
            sha1.append(sha1.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        assertEquals(sha1.toString(), AppInfoHelper2.getPackageSignature(app));

        // This changes the installed package only after its values were read above, so the
        // unchanged results show they come from the cache.
        PackageInfo changed = shadowOf(packageManager).getInternalMutablePackageInfo(app.getPackageName());
        changed.versionCode = 2;
        changed.versionName = "2.0";
        assertEquals(1, AppInfoHelper2.getAppVersionCode(app));
        assertEquals("1.0", AppInfoHelper2.getAppVersionName(app));
    }

    @Test
    public void failedLookupsStickUnlessTheyGaveNull() {
        // With the package gone, the test expects each lookup to fall back to 0, "", null and "".
        shadowOf(packageManager).removePackage(app.getPackageName());
        assertEquals(0, AppInfoHelper2.getAppVersionCode(app));
        assertEquals("", AppInfoHelper2.getAppVersionName(app));
        assertNull(AppInfoHelper2.getPackageInfo2(app));
        assertEquals("", AppInfoHelper2.getPackageSignature(app));

        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionCode = 7;
        info.versionName = "7.0";
        info.signatures = new Signature[] {new Signature(CERT)};
        // Reinstalling with version 7 separates the two cases: version code, name and signature
        // stay at their cached fallbacks, while package info, cached as null, is looked up again.
        shadowOf(packageManager).installPackage(info);
        assertEquals(0, AppInfoHelper2.getAppVersionCode(app));
        assertEquals("", AppInfoHelper2.getAppVersionName(app));
        assertEquals(7, AppInfoHelper2.getPackageInfo2(app).versionCode);
        // Still "" although the new package has signatures, so the empty signature from the failed
        // lookup is kept.
        assertEquals("", AppInfoHelper2.getPackageSignature(app));
    }

    @Test
    public void systemProperty() {
        // Expects the Android API level that the Robolectric runner emulates.
        assertEquals("35", SystemPropertyHelper.getSystemProperty("ro.build.version.sdk"));
        // Empty and whitespace-only keys give null, not "".
        assertNull(SystemPropertyHelper.getSystemProperty(""));
        assertNull(SystemPropertyHelper.getSystemProperty(" "));
        // An unset property gives "", and that "" is cached, so the value set afterwards is not
        // returned.
        assertEquals("", SystemPropertyHelper.getSystemProperty("food.test.property"));
        SystemProperties.set("food.test.property", "set later");
        assertEquals("", SystemPropertyHelper.getSystemProperty("food.test.property"));
    }
}
