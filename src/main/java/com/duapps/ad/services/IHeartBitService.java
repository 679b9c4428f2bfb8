/*
 * Declares a one-method binder interface with AIDL-style Stub and Proxy classes. Stub is the
 * receiving side: it registers itself under DESCRIPTOR and turns incoming transactions into
 * heartBeat calls in onTransact. asInterface returns the Stub itself to same-process callers, or
 * else a Proxy that packs each call into a Parcel and sends it with transact. Proxy must write the
 * interface token and then the int in the same order that onTransact reads them.
 */
package com.duapps.ad.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHeartBitService extends IInterface {
    public static abstract class Stub extends Binder implements
            IHeartBitService {
        private static final String DESCRIPTOR = "com.duapps.ad.services.IHeartBitService";
        static final int TRANSACTION_heartBeat = 1;

        public Stub() {
            // attachInterface makes queryLocalInterface return this Stub, which is how
            // same-process callers skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @SuppressWarnings("unused")
        public static IHeartBitService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns null for a binder from another process, which leads to the Proxy path below.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IHeartBitService) {
                return (IHeartBitService) iInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The interface-descriptor query. Replying with DESCRIPTOR lets remote callers
                // check the interface name.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_heartBeat:
                    // Checks the token written by writeInterfaceToken and throws SecurityException
                    // on a mismatch before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    heartBeat(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHeartBitService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void heartBeat(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    // Flags 0 make the call synchronous: it blocks until the remote heartBeat
                    // returns and the reply is filled.
                    this.remote.transact(Stub.TRANSACTION_heartBeat, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void heartBeat(int type) throws RemoteException;
}
