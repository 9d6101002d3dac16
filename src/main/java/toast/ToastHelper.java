package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's one toast helper. duration: 0 short, 1 long. The type (1, 2, 3 error, 5) only marks
 * the kind of message at the call site; every type shows the same plain toast.
 */
public class ToastHelper {

    public static void show(Context context, String message, int duration, int type) {
        Toast.makeText(context, message, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
