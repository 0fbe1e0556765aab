package app.nav.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DetachableFragment extends Fragment implements Detachable {

    @Override
    public void detach(boolean animated) {
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction detachTrans = manager.beginTransaction();
        // detach and re-attach this fragment in a single transaction; detach throws when this
        // fragment is attached to a different FragmentManager
        detachTrans.detach(this);
        detachTrans.attach(this);
        // Both operations are queued before this call, so they are committed together rather than
        // as two transactions.
        detachTrans.commit();
    }
}
