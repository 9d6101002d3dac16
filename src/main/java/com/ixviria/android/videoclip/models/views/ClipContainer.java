package com.ixviria.android.videoclip.models.views;

/**
 * Holder of the clip selection callback that the montage fragment implements.
 */
public class ClipContainer {

    public interface Callback {
        void onSelectionChange(int playbackState, long eachTime, long onceTime, boolean seekComplete);

        void onPreviewChange(long eachTime, boolean seekComplete);
    }
}
