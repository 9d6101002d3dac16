package picker;

import com.yalantis.ucrop.UCrop;

public class UCropOptionsFactory {

    /**
     * Crop to the width:height shape, at most width x height pixels.
     */
    public static UCrop.Options create(int width, int height) {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(width, height);
        options.withMaxResultSize(width, height);
        return options;
    }
}
