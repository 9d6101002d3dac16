// Stand-in for PhotoMovie's movie model (com.hw.photomovie, not served): keeps the pictures and
// the transition type a movie was built from; the renderer that would animate them is not here.
package com.hw.photomovie;

import java.util.ArrayList;
import java.util.List;

public class PhotoMovie {
    private final List<String> photos;
    private final PhotoMovieFactory.PhotoMovieType type;

    PhotoMovie(List<String> photos, PhotoMovieFactory.PhotoMovieType type) {
        this.photos = new ArrayList<>(photos);
        this.type = type;
    }

    public List<String> getPhotos() {
        return photos;
    }
}
