/*
 * Binder interface with one call that takes no arguments, onHelperConnected. It works the same way
 * as the helper interface: an implementation extends Stub, asInterface returns it directly when it
 * lives in the caller's process, and wraps any other binder in a Proxy. The Proxy sends only the
 * descriptor token under the single call code. onTransact checks that token before it runs the
 * implementation and writes a no-exception reply.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 跨进程接口（与 AIDL 生成的代码相同的写法：本地实现继承 Stub，远端经 asInterface 得到代理）。
 */
public interface ILocationService extends IInterface {

    void onHelperConnected() throws RemoteException;

    abstract class Stub extends Binder implements ILocationService {

        /**
         * The descriptor must match between proxy and stub, or enforceInterface rejects the call;
         * it also differs from the helper interface's descriptor, so each binder answers only for
         * its own contract.
         */
        private static final String DESCRIPTOR = "aidl.ILocationService";
        static final int TRANSACTION_onHelperConnected = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocationService) {
                return (ILocationService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onHelperConnected) {
                // No payload follows the token. After enforceInterface passes, the call runs
                // directly, and an exception it throws is not written into the reply here.
                data.enforceInterface(DESCRIPTOR);
                onHelperConnected();
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILocationService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onHelperConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 waits for the reply, so the caller blocks until onHelperConnected has
                    // run on the other side.
                    remote.transact(TRANSACTION_onHelperConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
