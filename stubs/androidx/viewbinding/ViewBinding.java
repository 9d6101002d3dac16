// Stand-in for androidx.databinding:viewbinding (not served), which PowerMenu's compiled
// bindings implement: a binding hands out its root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
