// Stand-in for PhotoMovie's movie factory (com.hw.photomovie, not served): builds the plain
// PhotoMovie stand-in from picture paths and a transition type.
package com.hw.photomovie;

import java.util.List;

public class PhotoMovieFactory {

    public enum PhotoMovieType {
        THAW, SCALE, SCALE_TRANS, WINDOW, HORIZONTAL_TRANS, VERTICAL_TRANS
    }

    public static PhotoMovie generatePhotoMovie(List<String> photos, PhotoMovieType type) {
        return new PhotoMovie(photos, type);
    }
}
