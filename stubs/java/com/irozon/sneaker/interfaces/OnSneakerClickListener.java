package com.irozon.sneaker.interfaces;

import android.view.View;

/** Stand-in for Sneaker's click listener: called when the banner is tapped. */
public interface OnSneakerClickListener {
    void onSneakerClick(View view);
}
