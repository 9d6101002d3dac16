package config;

import com.ypx.imagepicker.bean.MimeType;

import java.util.Set;

/**
 * Settings of a picker grid: selection mode, camera cell, how many items may be selected, column
 * count, accepted types and whether a plain tap previews the item.
 */
public class ImagePickerConfig {
    private int selectMode;
    private boolean showCamera;
    private int maxCount;
    private int columnCount;
    private Set<MimeType> mimeTypes;
    private boolean preview;
    private boolean videoSinglePick;
    private boolean singlePickAutoComplete;

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setMimeTypes(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isPreview() {
        return preview;
    }

    /** A video may only be picked on its own. */
    public boolean isVideoSinglePick() {
        return videoSinglePick;
    }

    /** A single pick completes at once, without a confirm step. */
    public boolean isSinglePickAutoComplete() {
        return singlePickAutoComplete;
    }
}
