package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for SpotsDialog (dmax): a real AlertDialog with a spinning progress bar and a message
 * ("Loading..." unless one is given).
 */
public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, String message, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(40, 40, 40, 40);
        TextView text = new TextView(context);
        text.setText(message != null ? message : "Loading...");
        text.setPadding(30, 0, 0, 0);
        // A spinning ProgressBar stands in for the real dialog's row of animated spots.
        row.addView(new ProgressBar(context));
        row.addView(text);
        setView(row);
    }

    public static class Builder {

        private Context context;
        private String message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context, message, cancelable);
        }
    }
}
