/*
 * Turns a list of image paths into a preview movie, passing every edit to an
 * ImagesToVideoPresenter. onCreate binds the views, attaches itself as the presenter's view, reads
 * the stored language and passes the intent's picture list to the presenter. Taps in onClick go
 * through permission checks to the image or audio pickers, the color dialog or video generation,
 * and each result returns as a presenter setter. The filter and transfer panels are inflated from
 * view stubs on first use with the item lists the presenter supplied, and dispatchTouchEvent hides
 * them again. Lifecycle callbacks keep playback, the GL view and the toggle button's label and
 * icon in step.
 */
package com.ixviria.android.videoclip.models.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.hw.photomovie.render.GLTextureView;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnRecordAudioInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.views.MovieFilterView;
import com.ixviria.android.videoclip.models.views.MovieTransferView;
import com.ixviria.android.videoclip.models.views.PickColorView;
import com.ixviria.android.videoclip.utils.ImagesToVideoPresenter;
import com.ixviria.android.videoclip.utils.TransferItem;

import toast.ToastHelper;
import colorpicker.ColorPickerDialogBuilder;
import display.ResourcesAdapter;
import common.LanguageUtils;
import filter.FilterItem;
import picker.CompressFileEngine;
import picker.ImageEngineFactory;
import mvp.ImagesToVideoView;
import permission.PermissionCallback;
import permission.PermissionRequest;
import permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

public class ImagesToVideoActivity extends AppCompatActivity implements View.OnClickListener, ImagesToVideoView {
    private GLTextureView glTextureView;
    private ImageView backButton;
    private ImageView startButton;
    private LinearLayoutCompat bottomBar;
    private RelativeLayout rootLayout;
    private TextView filterButton;
    private TextView transferButton;
    private TextView recordButton;
    private TextView colorButton;
    private TextView imageButton;
    /**
     * Created with the activity; onCreate attaches it and onDestroy detaches and releases it, so
     * it is used for exactly the activity's lifetime.
     */
    private ImagesToVideoPresenter presenter = new ImagesToVideoPresenter();
    /**
     * Last color confirmed with the color dialog's positive button; cancelling leaves it
     * unchanged.
     */
    private int selectedColor;
    /**
     * Picture paths from the starting intent; onCreate copies them before passing them on, so the
     * presenter gets its own list.
     */
    private ArrayList<String> pictureList;
    /**
     * Stays null until the first filter tap inflates its stub, which is why dispatchTouchEvent
     * checks for null first.
     */
    private MovieFilterView filterView;
    private MovieTransferView transferView;
    private TextView toggleButton;
    private ImageEngine imageEngine;
    private PictureSelectorStyle selectorStyle;
    /**
     * Picker language id derived from the stored language code in onCreate and passed to both
     * pickers.
     */
    private int language;
    private SharedPreferences preferences;
    private String languageCode;
    /**
     * Supplied by the presenter through setFilterItems and read only when the filter panel is
     * first inflated, so a later call does not reach a panel that already exists.
     */
    private List<FilterItem> filterItems;
    private List<TransferItem> transferItems;

    static {
        // Runs once when the class loads, before any instance exists, and enables vector drawables
        // from resources for AppCompat in the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts the system sound recorder through the fragment, so the result returns to that
     * fragment under the given request code. The resolveActivity check avoids an
     * ActivityNotFoundException when no app handles the action and shows a toast instead.
     */
    private static void startRecordingIntent(Fragment fragment, int request) {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (intent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, request);
        } else {
            ToastUtils.showShort("The system is missing a recording component");
        }
    }

    /**
     * Static, so it holds no reference to the activity; it passes the picker's record request
     * straight to startRecordingIntent.
     */
    private static class RecordAudioListener implements OnRecordAudioInterceptListener {
        @Override
        public void onRecordAudio(Fragment fragment, int requestCode) {
            startRecordingIntent(fragment, requestCode);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (filterView != null && filterView.getVisibility() == View.VISIBLE && !isTouchInside(filterView, ev) && isTouchInside(glTextureView, ev)) {
                filterView.setVisibility(View.GONE);
                bottomBar.setTranslationY(60);
                bottomBar.setAlpha(0f);
                bottomBar.setVisibility(View.VISIBLE);
                // setListener(null) clears any listener an earlier animation left on the same view
                // animator.
                bottomBar.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .translationY(0)
                        .setListener(null)
                        .start();
                return true;
            } else if (transferView != null && transferView.getVisibility() == View.VISIBLE && !isTouchInside(transferView, ev) && isTouchInside(glTextureView, ev)) {
                transferView.setVisibility(View.GONE);
                bottomBar.setTranslationY(60);
                bottomBar.setAlpha(0f);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .translationY(0)
                        .setListener(null)
                        .start();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Whether the touch lies below the top edge of the view.
    private boolean isTouchInside(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return ev.getRawY() > location[1];
    }

    /**
     * Opens the audio picker with the recorder hook attached, newest files first. Up to six files
     * can be chosen, but only the first result's path is parsed into a Uri and given to the
     * presenter. Cancelling keeps the current audio.
     */
    private void openAudioPicker() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAudio())
                .setImageEngine(ImageEngineFactory.create())
                .setRecordAudioInterceptListener(new RecordAudioListener())
                .setLanguage(language)
                .setQuerySortOrder("date_modified DESC")
                .setFilterMaxFileSize(6000L)
                .setMinSelectNum(1)
                .setMaxSelectNum(6)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        presenter.setAudioUri(Uri.parse(result.get(0).getPath()));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Opens a multi-select image picker for 1 to 15 images, newest first, with compression, no
     * camera entry and no GIFs.
     */
    private void openImagePicker() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(selectorStyle)
                .setImageEngine(ImageEngineFactory.create())
                .setCompressEngine(new CompressFileEngine())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setLanguage(language)
                .setQuerySortOrder("date_modified DESC")
                .isDisplayTimeAxis(true)
                .isOnlyObtainSandboxDir(false)
                .isPageStrategy(true)
                .isOriginalControl(true)
                .isDisplayCamera(false)
                .isOpenClickSound(true)
                .isFastSlidingSelect(true)
                .isPreviewFullScreenMode(true)
                .isPreviewZoomEffect(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isPreviewAudio(false)
                .setFilterMaxFileSize(10000L)
                .isMaxSelectEnabledMask(true)
                .isDirectReturnSingle(true)
                .setMaxSelectNum(15)
                .setMinSelectNum(1)
                .setRecyclerAnimationMode(AnimationType.SLIDE_IN_BOTTOM_ANIMATION)
                .isGif(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        ArrayList<LocalMedia> source = new ArrayList<>();
                        ArrayList<LocalMedia> compress = new ArrayList<>();
                        ArrayList<String> paths = new ArrayList<>();
                        // For each picked item, in selection order, the compressed path is used
                        // when compression ran and the real path otherwise. The resulting list
                        // replaces the presenter's pictures.
                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia media = result.get(i);
                            String compressPath = media.getCompressPath();
                            String realPath;
                            if (media.isCompressed()) {
                                realPath = compressPath;
                            } else {
                                realPath = media.getRealPath();
                            }
                            paths.add(realPath);
                        }
                        presenter.setPictures(paths);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Type 1 is audio and needs microphone permission. Type 2 generates the video and type 3 picks
     * images; both need storage read and write permission, passed as one comma-joined string and
     * split into its names for the request.
     */
    private void requestPermissionAndRun(int type) {
        String permission;
        switch (type) {
            case 1:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            case 2:
            case 3:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE + "," + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            // Any other type leaves an empty string, and splitting it yields a one-element array
            // that holds the empty string.
            default:
                permission = "";
        }
        // onGranted switches on the same type; the default branch covers type 3 and any unknown
        // type, so both open the image picker. A denial only shows a toast and runs nothing.
        PermissionRequester.with(this)
                .request(new PermissionRequest.PermissionRequestBuilder().permissions(permission.split(",")).build(),
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                switch (type) {
                                    case 1:
                                        openAudioPicker();
                                        break;
                                    case 2:
                                        presenter.generateVideo();
                                        break;
                                    default:
                                        openImagePicker();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedList) {
                                ToastHelper.show(ImagesToVideoActivity.this, getResources().getString(R.string.images_permission_denied), 0, 3);
                            }
                        });
    }

    /**
     * Builds a flower-wheel color picker that starts from the initial color resource and offers
     * five quick colors. Only the positive button changes state, because the change listener and
     * the negative button are empty, so dragging the wheel does not preview anything.
     */
    private void showColorDialog() {
        Dialog dialog = ColorPickerDialogBuilder.with(this)
                .setTitle(getString(R.string.images_color_title))
                .showResetButton(true)
                .showColorEdit(true)
                .showColorPreview(true)
                .initialColor(getResources().getColor(R.color.images_initial_color, null))
                .setDialogStyle(5)
                .setQuickColors(new int[]{Color.GREEN, Color.RED, Color.BLUE, Color.YELLOW, Color.BLACK})
                .setButtonColor(Color.parseColor("#33C710"))
                .wheelType(PickColorView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorChangedListener(color -> {
                })
                .setPositiveButton(getString(R.string.ok), (DialogInterface pickerDialog, int color, Integer[] allColors) -> {
                    selectedColor = color;
                    presenter.setColor(selectedColor);
                })
                .setNegativeButton(getString(R.string.cancel), (pickerDialog, which) -> {
                })
                .build();
        // The background and the width are set on the dialog's window after show(), replacing the
        // builder's defaults on the window actually displayed.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.images_dialog_background));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 90 percent of the screen width, capped at 900 px. For example, 1080 gives 972, which
        // is capped to 900, while 800 gives 720.
        if ((int) (ScreenUtils.getScreenWidth() * 0.9) > 900) {
            params.width = 900;
        } else {
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.9);
        }
        dialog.getWindow().setAttributes(params);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Permission type numbers map to actions: 2 generates the video, 1 picks audio and 3 picks
        // images.
        switch (v.getId()) {
            case R.id.colorButton:
                showColorDialog();
                break;
            case R.id.startButton:
                requestPermissionAndRun(2);
                break;
            case R.id.recordButton:
                requestPermissionAndRun(1);
                break;
            case R.id.imageButton:
                requestPermissionAndRun(3);
                break;
            case R.id.backButton:
                finish();
                break;
            case R.id.transferButton:
                // inflate() swaps the stub out of the layout, so the panel is kept in a field and
                // the stub is looked up only once. The panel starts GONE so show() controls how it
                // appears, and the presenter receives its selections.
                if (transferView == null) {
                    ViewStub stub = findViewById(R.id.stub_transfer);
                    transferView = (MovieTransferView) stub.inflate();
                    transferView.setVisibility(View.GONE);
                    transferView.setItemList(transferItems);
                    transferView.setTransferCallback(presenter);
                }
                // The bottom bar stays hidden while a panel is open; dispatchTouchEvent brings it
                // back when the panel closes.
                bottomBar.setVisibility(View.GONE);
                transferView.show();
                break;
            case R.id.filterButton:
                if (filterView == null) {
                    ViewStub stub = findViewById(R.id.stub_filter);
                    filterView = (MovieFilterView) stub.inflate();
                    filterView.setVisibility(View.GONE);
                    filterView.setItemList(filterItems);
                    filterView.setFilterCallback(presenter);
                }
                bottomBar.setVisibility(View.GONE);
                filterView.show();
                break;
            case R.id.toggleButton: {
                // The presenter's state is read before the change, so a playing movie pauses and
                // the button then offers play, and the reverse when paused.
                if (presenter.isPlaying()) {
                    presenter.pause();
                    toggleButton.setText(getString(R.string.images_play));
                    toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(this, R.drawable.images_play_icon),
                            null,
                            null
                    );
                } else {
                    presenter.play();
                    toggleButton.setText(getString(R.string.images_pause));
                    toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(this, R.drawable.images_pause_icon),
                            null,
                            null
                    );
                }
                break;
            }
            // Tapping the preview toggles playback the same way, but the label reads isPlaying
            // after the change.
            case R.id.glTextureView: {
                if (presenter.isPlaying()) {
                    presenter.pause();
                } else {
                    presenter.play();
                }
                // The toggle button follows the state the tap entered, as in onResume.
                toggleButton.setText(getString(presenter.isPlaying() ? R.string.images_pause : R.string.images_play));
                toggleButton.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(this, presenter.isPlaying() ? R.drawable.images_pause_icon : R.drawable.images_play_icon), null, null);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so it runs before any layout is
        // inflated.
        ResourcesAdapter.getInstance().adapt(getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_to_video);
        glTextureView = findViewById(R.id.glTextureView);
        backButton = findViewById(R.id.backButton);
        startButton = findViewById(R.id.startButton);
        bottomBar = findViewById(R.id.bottomBar);
        filterButton = findViewById(R.id.filterButton);
        transferButton = findViewById(R.id.transferButton);
        recordButton = findViewById(R.id.recordButton);
        colorButton = findViewById(R.id.colorButton);
        toggleButton = findViewById(R.id.toggleButton);
        imageButton = findViewById(R.id.imageButton);
        rootLayout = findViewById(R.id.rootLayout);

        // attachView runs before setPictures, so the presenter already has this view and its GL
        // view when the first pictures arrive.
        presenter.attachView(this);
        selectorStyle = new PictureSelectorStyle();
        imageEngine = ImageEngineFactory.create();
        preferences = getSharedPreferences(
                "com.ixviria.videoclip_preferences",
                Context.MODE_PRIVATE
        );
        // Null when no language has been stored; the code goes to LanguageUtils.getLanguageId
        // either way.
        languageCode = preferences.getString("settings_language", null);
        language = LanguageUtils.getLanguageId(languageCode);
        // Reads the "picture_to_video" extra. An intent without it gives null, and the copy on the
        // next line then throws a NullPointerException.
        pictureList = getIntent().getStringArrayListExtra("picture_to_video");
        ArrayList<String> list = new ArrayList<>(pictureList);
        presenter.setPictures(list);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        glTextureView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached from the view before it is released.
        super.onDestroy();
        presenter.detachView();
        presenter.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused before the GL view pauses, so the presenter stops driving frames
        // first.
        presenter.pause();
        glTextureView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is requested first and the GL view resumed after. The label then follows the
        // actual isPlaying result, so if playback did not start, the button offers play.
        presenter.play();
        glTextureView.onResume();
        if (!presenter.isPlaying()) {
            toggleButton.setText(getString(R.string.images_play));
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, R.drawable.images_play_icon),
                    null,
                    null
            );
        } else {
            toggleButton.setText(getString(R.string.images_pause));
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, R.drawable.images_pause_icon),
                    null,
                    null
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 234 is used; the Uri in its data becomes the
        // presenter's audio. Any other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 234) {
            Uri audioUri = data.getData();
            presenter.setAudioUri(audioUri);
        }
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setFilterItems(List<FilterItem> filterItems) {
        // Only stored here; the list takes effect when the filter panel is first inflated in
        // onClick.
        this.filterItems = filterItems;
    }

    @Override
    public GLTextureView getGlTextureView() {
        return glTextureView;
    }

    @Override
    public void setTransferItems(List<TransferItem> transferItems) {
        // Only stored here; it reaches the transfer panel when that panel is first inflated in
        // onClick.
        this.transferItems = transferItems;
    }
}
