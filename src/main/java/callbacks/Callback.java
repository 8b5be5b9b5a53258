/*
 * Declares a listener that receives a result through a Provider.
 */
package callbacks;

import com.google.firebase.inject.Provider;

public interface Callback<T> {
    public static interface ResultListener<T> {
        public void onResult(Provider<T> result);
    }
}
