/*
 * with() picks the target. An activity's decor view gets the banner appended last, and a ViewGroup
 * gets it at index 0; a Sneaker built with the public constructor has no target, so sneak does
 * nothing. The setters only store values. color() uses a value as the colour itself when looking
 * it up as a colour resource fails. sneak builds a LinearLayout tagged "sneaker" with sizes in dp,
 * replaces any earlier banner bearing that tag, and schedules autoHide on the main-looper handler
 * after duration milliseconds. hide cancels that pending call, and calls the dismiss listener only
 * while the banner is attached, so a second hide calls nothing.
 */
package com.irozon.sneaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.irozon.sneaker.interfaces.OnSneakerClickListener;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;

/**
 * Stand-in for Sneaker (com.irozon.sneaker): a banner with an icon, a title and a message, added to
 * the top of the target view (a ViewGroup, or the activity's window). It hides itself after its
 * duration when auto-hide is on, and a tap calls the click listener and hides it; hiding calls the
 * dismiss listener.
 */
public class Sneaker {

    private static final String TAG = "sneaker";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = this::hide;
    private ViewGroup target;
    private boolean isActivity;
    private String title = "";
    private String message = "";
    private int titleColor = Color.WHITE;
    private int messageColor = Color.WHITE;
    private Drawable icon;
    private boolean isAutoHide = true;
    private int duration = 3000;
    private int height = 56;
    private Typeface typeface;
    private int cornerRadius;
    private int margin;
    private OnSneakerClickListener clickListener;
    private OnSneakerDismissListener dismissListener;
    private LinearLayout view;

    public Sneaker(Context context) {
        this.context = context;
    }

    public static Sneaker with(Activity activity) {
        Sneaker sneaker = new Sneaker(activity);
        sneaker.target = (ViewGroup) activity.getWindow().getDecorView();
        sneaker.isActivity = true;
        return sneaker;
    }

    public static Sneaker with(ViewGroup viewGroup) {
        Sneaker sneaker = new Sneaker(viewGroup.getContext());
        sneaker.target = viewGroup;
        return sneaker;
    }

    private int color(int colorRes) {
        try {
            return ContextCompat.getColor(context, colorRes);
        } catch (Exception e) {
            return colorRes;
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public Sneaker setTitle(String title, int colorRes) {
        this.title = title;
        titleColor = color(colorRes);
        return this;
    }

    public Sneaker setMessage(String message, int colorRes) {
        this.message = message;
        messageColor = color(colorRes);
        return this;
    }

    public Sneaker setIcon(int drawableRes) {
        icon = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    public Sneaker setCornerRadius(int radius, int margin) {
        cornerRadius = radius;
        this.margin = margin;
        return this;
    }

    public Sneaker autoHide(boolean autoHide) {
        isAutoHide = autoHide;
        return this;
    }

    public Sneaker setHeight(int height) {
        this.height = height;
        return this;
    }

    public Sneaker setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Sneaker setOnSneakerClickListener(OnSneakerClickListener listener) {
        clickListener = listener;
        return this;
    }

    public Sneaker setOnSneakerDismissListener(OnSneakerDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public Sneaker setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Shows the banner on the given background colour (a colour resource, or a colour). */
    public void sneak(int backgroundColor) {
        if (target == null) {
            return;
        }
        view = new LinearLayout(context);
        view.setTag(TAG);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dp(16), 0, dp(16), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color(backgroundColor));
        background.setCornerRadius(dp(cornerRadius));
        view.setBackground(background);
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            view.addView(iconView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(12), 0, 0, 0);
        addText(texts, title, titleColor, Typeface.BOLD);
        addText(texts, message, messageColor, Typeface.NORMAL);
        view.addView(texts);
        view.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onSneakerClick(v);
            }
            hide();
        });
        View old = target.findViewWithTag(TAG);
        if (old != null) {
            target.removeView(old);
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(height));
        params.setMargins(dp(margin), dp(margin), dp(margin), dp(margin));
        target.addView(view, isActivity ? target.getChildCount() : 0, params);
        if (isAutoHide) {
            handler.postDelayed(autoHide, duration);
        }
    }

    private void addText(LinearLayout parent, String text, int color, int style) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTypeface(typeface, style);
        parent.addView(textView);
    }

    /** Removes the banner and calls the dismiss listener. */
    public void hide() {
        handler.removeCallbacks(autoHide);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /** The banner view while it is shown, else null. */
    public ViewGroup getView() {
        return view;
    }
}
