package app.nav.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DetachableFragment extends Fragment implements Detachable {

    @Override
    public void detach(boolean animated) {
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction detachTrans = manager.beginTransaction();
        // detach and re-attach this fragment; detach throws when this fragment is attached to a
        // different FragmentManager
        detachTrans.detach(this);
        // Two transactions, run now: one holding both is folded into nothing, and the view stays.
        detachTrans.commitNow();
        manager.beginTransaction().attach(this).commitNow();
    }
}
