/*
 * Client side of a binder interface: wraps an IBinder and sends one transaction that writes the
 * interface token and up to three strings, then reads back one string. asInterface reuses a local
 * object when the binder is in-process and already an instance of this class.
 */
package com.obvavo.sdk.android.base.oaid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

public class IdProviderProxy implements IInterface {

    private IBinder remote;
    private String descriptor;

    private IdProviderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /**
     * Returns null for a null binder. Otherwise, any local interface that is not this class is
     * ignored and a new proxy wraps the binder.
     */
    static IdProviderProxy asInterface(IBinder binder, String descriptor) {
        if (binder != null) {
            IInterface iface = binder.queryLocalInterface(descriptor);
            if (iface instanceof IdProviderProxy) {
                return (IdProviderProxy) iface;
            }
            return new IdProviderProxy(binder, descriptor);
        }
        return null;
    }

    /**
     * version is used as the transaction code. Empty arguments are skipped rather than written, so
     * the receiver sees fewer strings; with an empty signature, method moves into the second slot.
     * Any failure, including a remote exception rethrown by readException, returns "".
     */
    public String transactString(String packageName, String signature, String method, int version) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(descriptor);

            if (!TextUtils.isEmpty(packageName)) {
                data.writeString(packageName);
            }
            if (!TextUtils.isEmpty(signature)) {
                data.writeString(signature);
            }
            if (!TextUtils.isEmpty(method)) {
                data.writeString(method);
            }
            remote.transact(version, data, reply, 0);
            reply.readException();
            String result = reply.readString();
            data.recycle();
            reply.recycle();
            return result;
        } catch (Throwable x) {
            try {
                data.recycle();
                reply.recycle();
            } catch (Exception e) {
            }
            return "";
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
