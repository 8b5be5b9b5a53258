/*
 * A Parcelable that sends a binder to a result receiver across processes. Writing creates a
 * LocalResultReceiver once, under the object's lock, and writes its binder. Reading wraps the
 * binder it gets: an object from the same process is used directly, and any other binder gets a
 * proxy. Results that reach the local stub go to deliverResult, which does nothing here and is
 * meant to be overridden.
 */
package support.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ParcelableResultReceiver implements Parcelable {
    /**
     * Registers itself under DESCRIPTOR so queryLocalInterface in the same process returns this
     * object. Its send is called from the stub's onTransact.
     */
    public final class LocalResultReceiver extends ResultReceiverInterface.ResultReceiverStub {
        public LocalResultReceiver() {
            attachInterface(this, DESCRIPTOR);
        }

        void send(int resultCode, Bundle resultData) {
            ParcelableResultReceiver.this.deliverResult(resultCode, resultData);
        }
    }

    public ResultReceiverInterface remoteInterface;

    /**
     * Runs on the binder thread that receives the transaction; the default body drops the result.
     */
    public void deliverResult(int resultCode, Bundle resultData) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes share one stub and one binder.
        synchronized (this) {
            if (remoteInterface == null) {
                remoteInterface = new LocalResultReceiver();
            }
            out.writeStrongBinder(remoteInterface.asBinder());
        }
    }

    public static final Creator<ParcelableResultReceiver> CREATOR = new Creator<ParcelableResultReceiver>() {
        @Override
        public ParcelableResultReceiver createFromParcel(Parcel in) {
            // Always builds a plain ParcelableResultReceiver, whose deliverResult does nothing.
            ParcelableResultReceiver result = new ParcelableResultReceiver();
            IBinder binder = in.readStrongBinder();
            ResultReceiverInterface remote;
            // A null binder gives a receiver with no remote interface.
            if (binder == null) {
                remote = null;
            } else {
                IInterface local = binder.queryLocalInterface(ResultReceiverInterface.DESCRIPTOR);
                if (local instanceof ResultReceiverInterface) {
                    remote = (ResultReceiverInterface) local;
                } else {
                    ResultReceiverInterface.ResultReceiverStub.ResultReceiverProxy proxy =
                            new ResultReceiverInterface.ResultReceiverStub.ResultReceiverProxy();
                    proxy.remoteBinder = binder;
                    remote = proxy;
                }
            }
            result.remoteInterface = remote;
            return result;
        }

        @Override
        public ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };
}
