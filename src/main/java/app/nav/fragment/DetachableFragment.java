package app.nav.fragment;

import androidx.fragment.app.FragmentManager;

import c.i.b.j_2;
import c.i.b.r0;
import c.i.b.x;

public class DetachableFragment extends x implements Detachable {

    @Override
    public void detach(boolean animated) {
        FragmentManager manager = V();
        j_2 detachTrans = new j_2(manager);
        FragmentManager attachedManager = A;
        // Only a fragment that is not yet attached, or is attached to the same manager as this
        // transaction, may be queued; any other manager throws.
        if (attachedManager != null && attachedManager != detachTrans.s) {
            throw new IllegalStateException(e.a.d.a.a.q("Cannot detach Fragment attached to a different FragmentManager. Fragment ")
                    .append(toString()).append(" is already attached to a FragmentManager.").toString());
        }

        // detach (6) and re-attach (7) this fragment in a single transaction
        detachTrans.c(new r0.a(6, this));
        detachTrans.c(new r0.a(7, this));
        // Both operations are queued before this call, so they are committed together rather than
        // as two transactions.
        detachTrans.e();
    }
}
