/*
 * Binder interface with one call, promoteToForeground(int id). A service-side object extends Stub,
 * whose constructor registers it under DESCRIPTOR, so asInterface in the same process returns that
 * object itself. A caller in another process gets a Proxy instead. The Proxy writes the descriptor
 * token and the id into a Parcel and sends the single transaction code. Stub.onTransact checks the
 * token, reads the id back in the same order, calls the implementation and writes a no-exception
 * reply, which the Proxy's readException consumes.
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
public interface ILocationHelperService extends IInterface {

    void promoteToForeground(int id) throws RemoteException;

    abstract class Stub extends Binder implements ILocationHelperService {

        /**
         * Both sides must use the same string: the proxy writes it as the interface token and
         * onTransact enforces it. A parcel built under any other descriptor is rejected before the
         * id is read.
         */
        private static final String DESCRIPTOR = "aidl.ILocationHelperService";
        /**
         * This is the only call code. Any other code, apart from the interface query, falls
         * through to Binder's default handling.
         */
        static final int TRANSACTION_promoteToForeground = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationHelperService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocationHelperService) {
                return (ILocationHelperService) local;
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
            if (code == TRANSACTION_promoteToForeground) {
                // enforceInterface throws a SecurityException when the token differs, so readInt
                // only ever reads a parcel built for this interface.
                data.enforceInterface(DESCRIPTOR);
                int id = data.readInt();
                promoteToForeground(id);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILocationHelperService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void promoteToForeground(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Flag 0 makes a blocking two-way call, so readException can rethrow an
                    // exception that the remote side wrote into the reply.
                    remote.transact(TRANSACTION_promoteToForeground, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from the shared pool and go back in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
