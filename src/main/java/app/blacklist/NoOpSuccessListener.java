package app.blacklist;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.t_2;

final public class NoOpSuccessListener implements OnSuccessListener {
    @Override
    public void onSuccess(Object obj) {
        // The cast only checks the result type; nothing else is done with it.
        t_2.c_2 result = (t_2.c_2) obj;
    }
}
