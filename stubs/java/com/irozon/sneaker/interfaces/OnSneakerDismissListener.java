package com.irozon.sneaker.interfaces;

/** Stand-in for Sneaker's dismiss listener: called when the banner goes away. */
public interface OnSneakerDismissListener {
    void onDismiss();
}
