package mvp;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.hw.photomovie.render.GLTextureView;
import com.ixviria.android.videoclip.utils.TransferItem;

import filter.FilterItem;

import java.util.List;

/**
 * What ImagesToVideoPresenter needs from its screen: the activity, the preview surface, and a
 * place to hand the filter and transition entries.
 */
public interface ImagesToVideoView {
    AppCompatActivity getAppCompatActivity();

    Activity getActivity();

    GLTextureView getGlTextureView();

    void setFilterItems(List<FilterItem> filterItems);

    void setTransferItems(List<TransferItem> transferItems);
}
