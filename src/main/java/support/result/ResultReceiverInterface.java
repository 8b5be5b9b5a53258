/*
 * Defines the binder interface for a result receiver, identified by DESCRIPTOR. The stub side
 * reads an incoming call, made of a result code and an optional Bundle, and passes it to
 * ParcelableResultReceiver.LocalResultReceiver. The proxy side only holds a remote binder.
 */
package support.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiverInterface extends IInterface {
    String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$','.');

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class ResultReceiverStub extends Binder implements ResultReceiverInterface {
        public static final int DEFAULT_CODE = 0;

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For calls in the user range, enforceInterface checks that the caller wrote the same
            // interface token before reading any data.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                // Answers the standard interface query with DESCRIPTOR.
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == FIRST_CALL_TRANSACTION) {
                int _arg0;
                _arg0 = data.readInt();
                Bundle _arg1;
                // The caller writes a nonzero int before a Bundle that follows and 0 for a null
                // Bundle.
                if ((0 != data.readInt())) {
                    _arg1 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                // The only stub implementation is the receiver owned by ParcelableResultReceiver
                ((ParcelableResultReceiver.LocalResultReceiver) this).send(_arg0, _arg1);
                return true;
            }
            // Any other code is handled by Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        public static final class ResultReceiverProxy implements ResultReceiverInterface {
            /**
             * Set directly by ParcelableResultReceiver.CREATOR after it is constructed.
             */
            public IBinder remoteBinder;

            @Override
            public final IBinder asBinder() {
                return remoteBinder;
            }
        }
    }
}
