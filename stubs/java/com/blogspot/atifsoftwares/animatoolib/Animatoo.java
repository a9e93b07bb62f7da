package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Animatoo activity transition helper: the one transition the app uses, played
 * with Android's built-in slide animations when the context is an Activity.
 */
public class Animatoo {

    public static void animateSlideLeft(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
