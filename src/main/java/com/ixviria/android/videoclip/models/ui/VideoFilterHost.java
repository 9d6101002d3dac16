package com.ixviria.android.videoclip.models.ui;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that hosts VideoFilterFragment: MontageVideoActivity or WoodActivity.
 */
public abstract class VideoFilterHost extends AppCompatActivity {

    /** The video being edited, or null before an edit. */
    public abstract String getMontagePath();

    public abstract Uri getVideoUri();

    public abstract void setOutputPath(String path);

    /** Leaves the filter screen with the path set by setOutputPath. */
    public abstract void finishWithResult();

    /** Hands the filtered video (or the original) back to the editor. */
    public abstract void deliverVideoPath(String path);
}
