/*
 * The constructor builds the sheet's whole content once: title, message, layout container and a
 * row with the negative then the positive button. Each of these starts GONE until its setter fills
 * it, so unused parts take no space. Padding is given in raw pixels, not dp. setView clears the
 * container first, so a second layout replaces the first and getInflatedView returns the latest
 * one.
 */
package com.marcoscg.dialogsheet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Stand-in for marcoscg's DialogSheet: a real BottomSheetDialog with a title, a message, an
 * optional custom layout and positive/negative buttons. A button press dismisses the sheet and
 * then calls its listener.
 */
public class DialogSheet {

    public interface OnPositiveClickListener {
        void onClick(View v);
    }

    public interface OnNegativeClickListener {
        void onClick(View v);
    }

    private final Context context;
    private final BottomSheetDialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout container;
    private final Button positiveButton;
    private final Button negativeButton;
    private View inflatedView;

    public DialogSheet(Context context) {
        this.context = context;
        dialog = new BottomSheetDialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 30, 40, 30);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = new TextView(context);
        messageView.setPadding(0, 20, 0, 20);
        container = new FrameLayout(context);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        // the ids of an AlertDialog's buttons, so the sheet's buttons can be found like a dialog's
        positiveButton.setId(android.R.id.button1);
        negativeButton.setId(android.R.id.button2);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        for (View v : new View[]{titleView, messageView, container, negativeButton, positiveButton}) {
            v.setVisibility(View.GONE);
        }
        root.addView(titleView);
        root.addView(messageView);
        root.addView(container);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    public DialogSheet setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogSheet setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogSheet setPositiveButton(CharSequence text, final OnPositiveClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public DialogSheet setNegativeButton(CharSequence text, final OnNegativeClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public DialogSheet setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** Colours the navigation bar in the real library; nothing to colour here. */
    public DialogSheet setColoredNavigationBar(boolean colored) {
        return this;
    }

    /** Inflates the layout into the sheet's content area. */
    public DialogSheet setView(int layoutRes) {
        container.removeAllViews();
        inflatedView = LayoutInflater.from(context).inflate(layoutRes, container, false);
        container.addView(inflatedView);
        container.setVisibility(View.VISIBLE);
        return this;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
