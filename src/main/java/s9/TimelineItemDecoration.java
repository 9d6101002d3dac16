package s9;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the strip's margin before the first thumbnail and after the last one, so both ends can
 * be scrolled under the range bar's thumbs.
 */
public class TimelineItemDecoration extends RecyclerView.ItemDecoration {
    private final int margin;
    private final int count;

    public TimelineItemDecoration(int margin, int count) {
        this.margin = margin;
        this.count = count;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = margin;
        }
        if (position == count - 1) {
            outRect.right = margin;
        }
    }
}
