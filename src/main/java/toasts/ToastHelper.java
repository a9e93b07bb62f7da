package toasts;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's one toast helper, Toasty-like (es.dmoral.toasty.Toasty): each call returns a real
 * Toast with the given text and duration, for the caller to show. The kind and the icon flag only
 * pick the look in the real library; here every kind is a plain text toast.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
