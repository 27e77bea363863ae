/*
 * Commits fragment transactions that either add a fragment to a container or switch from one
 * fragment to another, adding the target only the first time it is shown.
 */
package alvirix.behavior;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentsUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }

    public static void showFragmentToActivity(FragmentManager fragmentManager, Fragment current, Fragment target, int containerId) {
        // The current fragment is hidden rather than removed, so it keeps its view and state for
        // the next switch.
        FragmentTransaction transaction = fragmentManager.beginTransaction().hide(current);
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(containerId, target);
        }
        transaction.commit();
    }
}
