package net.skoumal.fragmentback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for fragment-back-handler's BackFragmentHelper: asks the activity's BackFragment
 * fragments, highest priority first, until one consumes the back press.
 */
public class BackFragmentHelper {

    private BackFragmentHelper() {
    }

    /** Returns true when one of the activity's BackFragments consumed the back press. */
    public static boolean fireOnBackPressedEvent(FragmentActivity activity) {
        List<BackFragment> list = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BackFragment) {
                list.add((BackFragment) f);
            }
        }
        Collections.sort(list, (a, b) -> Integer.compare(b.getBackPriority(), a.getBackPriority()));
        for (BackFragment f : list) {
            if (f.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
