/*
 * Inflates star_fragment and resolves its views by id once, in the constructor, so the fragment
 * reads them as fields. Because the constructor is private, instances come only from inflate, and
 * the layout's root is what getRoot returns.
 */
package i9;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.views.WaveformView;

/**
 * View binding of layout star_fragment (StarFragment).
 */
public final class StarFragmentBinding {
    private final View rootView;
    public final View backButton;
    public final View editButton;
    public final View exportButton;
    public final PlayerView playerView;
    public final FrameLayout cutPanel;
    public final RecyclerView thumbnailList;
    public final FrameLayout seekBarLayout;
    public final FrameLayout shadowSeekBarLayout;
    public final View positionCursor;
    public final TextView cutDurationText;
    public final FrameLayout audioPanel;
    public final WaveformView waveformView;
    public final TabLayout mainTabLayout;
    public final TabLayout secondaryTabLayout;

    /**
     * findViewById returns null for an id absent from the inflated layout, so each field is
     * non-null only if the layout contains that id.
     */
    private StarFragmentBinding(View rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.backButton);
        editButton = rootView.findViewById(R.id.editButton);
        exportButton = rootView.findViewById(R.id.exportButton);
        playerView = rootView.findViewById(R.id.playerView);
        cutPanel = rootView.findViewById(R.id.cutPanel);
        thumbnailList = rootView.findViewById(R.id.thumbnailList);
        seekBarLayout = rootView.findViewById(R.id.seekBarLayout);
        shadowSeekBarLayout = rootView.findViewById(R.id.shadowSeekBarLayout);
        positionCursor = rootView.findViewById(R.id.positionCursor);
        cutDurationText = rootView.findViewById(R.id.cutDurationText);
        audioPanel = rootView.findViewById(R.id.audioPanel);
        waveformView = rootView.findViewById(R.id.waveformView);
        mainTabLayout = rootView.findViewById(R.id.mainTabLayout);
        secondaryTabLayout = rootView.findViewById(R.id.secondaryTabLayout);
    }

    /**
     * With attachToParent true, inflate adds the layout to parent and returns parent rather than
     * the layout's own root. In that case the fields are looked up under parent, and getRoot
     * returns parent.
     */
    public static StarFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new StarFragmentBinding(inflater.inflate(R.layout.star_fragment, parent, attachToParent));
    }

    public View getRoot() {
        return rootView;
    }
}
