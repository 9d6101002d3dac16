/*
 * Inflates the markdown editor layout once and keeps its root and the WebView with id webView. The
 * root is inflated unattached, so the caller must set it as content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.ixviria.android.videoclip.R;

/**
 * View binding of layout/activity_markdown_editor (hand-written: no binding generator in the
 * build).
 */
public class ActivityMarkdownEditorBinding {

    public final View rootView;
    public final WebView webView;

    public ActivityMarkdownEditorBinding(View rootView) {
        this.rootView = rootView;
        this.webView = rootView.findViewById(R.id.webView);
    }

    public static ActivityMarkdownEditorBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout attributes are not resolved against any container.
        return new ActivityMarkdownEditorBinding(inflater.inflate(R.layout.activity_markdown_editor, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
