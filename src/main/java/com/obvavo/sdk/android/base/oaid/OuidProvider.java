/*
 * Gets the identifier from a service in another package over binder. isSupported checks that the
 * package is installed with a version code of at least 1, and init binds to it through
 * OaidServiceConnection, blocking until connected. getOaid sends this app's package name, the
 * SHA-1 hex of its signing certificate and the fixed name "OUID", with version 1 as the
 * transaction code. The support flag, the identifier and the connect latch are static, so all
 * instances share them.
 */
package com.obvavo.sdk.android.base.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

public class OuidProvider implements IdSupplier {

    private static boolean checked = false;
    private static boolean cachedSupported = false;
    private static String cachedOaid;
    /**
     * Count of one, shared by all instances: after the first connect, any later bind wait returns
     * at once.
     */
    private static final CountDownLatch connected = new CountDownLatch(1);
    private String targetPackage;
    private String targetService;
    private String targetAction;
    private String interfaceName;

    private String cachedPackage;
    private String cachedSignature;

    private OaidServiceConnection connection;

    public OuidProvider(String targetPackage, String targetService, String targetAction, String interfaceName) {
        this.targetPackage = targetPackage;
        this.targetService = targetService;
        this.targetAction = targetAction;
        this.interfaceName = interfaceName;
    }

    public String getProviderName() {
        return "OUID";
    }

    @Override
    public boolean isSupported(Context context) {
        // On API 28 and above the answer is returned directly without setting checked, so the
        // package is looked up on every call. Below 28, the first answer sticks for all instances,
        // as does false for a null context or empty package.
        if (checked) {
            return cachedSupported;
        }
        if (context == null || TextUtils.isEmpty(targetPackage)) {
            cachedSupported = false;
        } else {
            try {
                // A missing package throws NameNotFoundException, which is caught as unsupported
                // without caching.
                PackageInfo targetApkPackageInfo = context.getPackageManager().getPackageInfo(targetPackage, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return !(targetApkPackageInfo == null || targetApkPackageInfo.getLongVersionCode() < 1);
                }
                cachedSupported = !(targetApkPackageInfo == null || targetApkPackageInfo.versionCode < 1);
            } catch (Throwable e) {
                return false;
            }
        }
        checked = true;
        return cachedSupported;
    }

    /**
     * Sent as the binder transaction code.
     */
    public int getVersion() {
        return 1;
    }

    @Override
    public boolean init(Context context) {
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(targetPackage)) {
            if (connection == null) {
                connection = new OaidServiceConnection(interfaceName, connected);
            }

            Intent intent = new Intent();
            // Without a service class, only the package is set on the intent.
            if (TextUtils.isEmpty(targetService)) {
                intent.setPackage(targetPackage);
            } else {
                intent.setComponent(new ComponentName(targetPackage, targetService));
            }

            if (!TextUtils.isEmpty(targetAction)) {
                intent.setAction(targetAction);
            }
            result = connection.bindAndAwait(context, intent);
        }
        return result;
    }

    @Override
    public String getOaid(Context context) {
        // Asks only while nothing is cached and a proxy exists, that is, after a successful init.
        // A failed transaction caches "", which counts as empty, so the next call asks again.
        if (TextUtils.isEmpty(cachedOaid) && connection != null && connection.getProxy() != null) {
            try {
                cachedOaid = connection.getProxy().transactString(getPackageName(context), getSignatureHash(context),
                        getProviderName(), getVersion());
                if (!TextUtils.isEmpty(cachedOaid)) {
                    // Unbinds after the first non-empty answer; later calls return the static
                    // cached value.
                    context.unbindService(connection);
                }
            } catch (Throwable e) {

            }
        }
        return cachedOaid;
    }

    public String getPackageName(Context context) {
        if (TextUtils.isEmpty(cachedPackage)) {
            cachedPackage = context.getPackageName();
        }
        return cachedPackage;
    }

    /**
     * SHA-1 of the first signing certificate as lower-case hex, two digits per byte. The result
     * stays null when there is no signature or anything fails, and then no signature string is
     * sent.
     */
    public String getSignatureHash(Context context) {
        if (TextUtils.isEmpty(cachedSignature)) {
            try {
                cachedPackage = getPackageName(context);
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(cachedPackage, PackageManager.GET_SIGNATURES);
                if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    byte[] digestBytes = digest.digest(packageInfo.signatures[0]
                            .toByteArray());
                    StringBuilder hexDigest = new StringBuilder();
                    for (byte digestByte : digestBytes) {
                        // Adding 0x100 forces three hex digits, so substring(1, 3) keeps a leading
                        // zero: byte 0x0A gives "10a", then "0a".
                        hexDigest.append(Integer.toHexString(0x0100 + (digestByte & 0x00FF)).substring(1, 3));
                    }
                    cachedSignature = hexDigest.toString();
                }
            } catch (Throwable e) {
            }
        }
        return cachedSignature;
    }
}
