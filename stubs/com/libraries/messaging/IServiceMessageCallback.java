/*
 * Replacement for the launcher's interface library (com.libraries.messaging), which is not
 * served: written from the browser's calls to it (ConfigurationService), not from its source.
 */
package com.libraries.messaging;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the browser registers with the launcher service; the service calls notify with a
 * message (code 116 = capture the tab, any other code = the filter changed).
 */
public interface IServiceMessageCallback extends IInterface {
    String DESCRIPTOR = "com.libraries.messaging.IServiceMessageCallback";

    void notify(NSMessage message) throws RemoteException;

    /** The callback's binder side (implemented by the browser). */
    abstract class ServiceCallbackStub extends Binder implements IServiceMessageCallback {
        static final int TRANSACTION_notify = IBinder.FIRST_CALL_TRANSACTION;

        public ServiceCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceMessageCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceMessageCallback) return (IServiceMessageCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_notify) {
                data.enforceInterface(DESCRIPTOR);
                NSMessage message = data.readInt() != 0 ? NSMessage.CREATOR.createFromParcel(data) : null;
                notify(message);
                if (reply != null) reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                if (reply != null) reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** The service's view of a callback living in another process. */
        public static class Proxy implements IServiceMessageCallback {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notify(NSMessage message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_notify, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
