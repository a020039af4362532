package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/** A transaction on an activity's fragments (BaseActivity.getFragmentManagerCompat), its steps chained. */
public class FragmentTransactionCompat {
    private final FragmentTransaction transaction;

    FragmentTransactionCompat(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** fragment shown in the view containerId. */
    public FragmentTransactionCompat add(int containerId, Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public FragmentTransactionCompat show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public FragmentTransactionCompat hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** The steps run once the main thread is free. */
    public int commit() {
        return transaction.commit();
    }

    /** An activity's fragments. */
    public static class Manager {
        private final FragmentManager manager;

        Manager(FragmentManager manager) {
            this.manager = manager;
        }

        public FragmentTransactionCompat beginTransaction() {
            return new FragmentTransactionCompat(manager.beginTransaction());
        }
    }
}
