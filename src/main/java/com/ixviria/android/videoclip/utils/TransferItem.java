package com.ixviria.android.videoclip.utils;

import com.hw.photomovie.PhotoMovieFactory;

/**
 * One entry of the transition strip: its icon, its label and the movie type the pictures are
 * rebuilt with.
 */
public class TransferItem {
    public int iconResId;
    public String name;
    public PhotoMovieFactory.PhotoMovieType type;

    public TransferItem(int iconResId, String name, PhotoMovieFactory.PhotoMovieType type) {
        this.iconResId = iconResId;
        this.name = name;
        this.type = type;
    }
}
