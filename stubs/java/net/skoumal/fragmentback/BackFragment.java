package net.skoumal.fragmentback;

/**
 * Stand-in for fragment-back-handler's BackFragment: a fragment that may consume the back press.
 * Fragments with a higher priority are asked first.
 */
public interface BackFragment {

    boolean onBackPressed();

    int getBackPriority();
}
