/*
 * Turns the app's filter and special-effect choices into GPU filters. The values are static state
 * shared by all callers: setters store them, and createFilter and createSpecialEffect read them at
 * call time. Every setter a filter depends on must therefore run before the filter is built.
 * Slider values of 0–100 are scaled into each filter's own parameter range. Overlay filters load
 * their image through loadImage, which needs bindActivity for content Uris. reset restores only
 * the slider values, the colour and the image path.
 */
package tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.daasuu.gpuv.egl.filter.GlBilateralFilter;
import com.daasuu.gpuv.egl.filter.GlBoxBlurFilter;
import com.daasuu.gpuv.egl.filter.GlBrightnessFilter;
import com.daasuu.gpuv.egl.filter.GlBulgeDistortionFilter;
import com.daasuu.gpuv.egl.filter.GlCGAColorspaceFilter;
import com.daasuu.gpuv.egl.filter.GlContrastFilter;
import com.daasuu.gpuv.egl.filter.GlCrosshatchFilter;
import com.daasuu.gpuv.egl.filter.GlExposureFilter;
import com.daasuu.gpuv.egl.filter.GlFalseColorFilter;
import com.daasuu.gpuv.egl.filter.GlFilter;
import com.daasuu.gpuv.egl.filter.GlGammaFilter;
import com.daasuu.gpuv.egl.filter.GlGaussianBlurFilter;
import com.daasuu.gpuv.egl.filter.GlGlassSphereFilter;
import com.daasuu.gpuv.egl.filter.GlGrayScaleFilter;
import com.daasuu.gpuv.egl.filter.GlHalftoneFilter;
import com.daasuu.gpuv.egl.filter.GlHazeFilter;
import com.daasuu.gpuv.egl.filter.GlHueFilter;
import com.daasuu.gpuv.egl.filter.GlInvertFilter;
import com.daasuu.gpuv.egl.filter.GlLookUpTableFilter;
import com.daasuu.gpuv.egl.filter.GlLuminanceFilter;
import com.daasuu.gpuv.egl.filter.GlMonochromeFilter;
import com.daasuu.gpuv.egl.filter.GlPixelationFilter;
import com.daasuu.gpuv.egl.filter.GlRGBFilter;
import com.daasuu.gpuv.egl.filter.GlSaturationFilter;
import com.daasuu.gpuv.egl.filter.GlSepiaFilter;
import com.daasuu.gpuv.egl.filter.GlSharpenFilter;
import com.daasuu.gpuv.egl.filter.GlSketchFilter;
import com.daasuu.gpuv.egl.filter.GlSphereRefractionFilter;
import com.daasuu.gpuv.egl.filter.GlSwirlFilter;
import com.daasuu.gpuv.egl.filter.GlToonFilter;
import com.daasuu.gpuv.egl.filter.GlVignetteFilter;
import com.daasuu.gpuv.egl.filter.GlZoomBlurFilter;
import com.ixviria.android.videoclip.enums.SpecialEffectsType;
import com.ixviria.android.videoclip.models.filter.BlendWaterMaskFilter;
import com.ixviria.android.videoclip.models.filter.CoralWatermarkFilter;
import com.ixviria.android.videoclip.utils.FilterType;

import java.io.InputStream;

/**
 * Builds the filter for a FilterType or SpecialEffectsType from the values last set: intensity and
 * strength (0–100), colour, preview size, video size, the overlay image path and the drawable of
 * the colour table.
 */
public class GpuFilterUtils {
    public static final int DEFAULT_VALUE = 30;
    public static final int DEFAULT_COLOR = Color.parseColor("#33C710");

    /**
     * Slider position 0–100 shared by all filters; most of them read it as level = intensity /
     * 100.
     */
    public static int intensity = DEFAULT_VALUE;
    /**
     * Second slider, 0–100, read only by the sphere and bulge filters as a refractive index or a
     * scale.
     */
    public static int strength = DEFAULT_VALUE;
    public static int color = DEFAULT_COLOR;
    /**
     * Preview size in pixels, used to size the overlay images.
     */
    public static int width, height;
    /**
     * Set through setVideoSize in height, width order; only the sphere refraction aspect ratio
     * reads them.
     */
    public static float videoHeight, videoWidth;
    public static String videoPath;
    public static int lookupTableRes;
    public static Resources resources;
    public static Activity activity;

    /** A special effect: the renderer draws it by its type at the given intensity (0–1). */
    public static class SpecialEffectFilter extends GlFilter {
        public final SpecialEffectsType type;
        public final float intensity;

        public SpecialEffectFilter(SpecialEffectsType type, float intensity) {
            this.type = type;
            this.intensity = intensity;
        }
    }

    public static void setIntensity(int value) {
        intensity = value;
    }

    public static void setStrength(int value) {
        strength = value;
    }

    public static void setColor(int value) {
        color = value;
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Takes height first, unlike setSize.
     */
    public static void setVideoSize(float h, float w) {
        videoHeight = h;
        videoWidth = w;
    }

    /** The video being previewed, or the image picked for an overlay. */
    public static void setVideoPath(String path) {
        videoPath = path;
    }

    public static void setLookupTableRes(int drawableRes) {
        lookupTableRes = drawableRes;
    }

    public static void setResources(Resources res) {
        resources = res;
    }

    public static void bindActivity(Activity act) {
        activity = act;
    }

    /** Back to the starting values and no overlay image. */
    public static void reset() {
        // Size, video size, table drawable, resources and activity are kept, so the next filter
        // built still has them.
        intensity = DEFAULT_VALUE;
        strength = DEFAULT_VALUE;
        color = DEFAULT_COLOR;
        videoPath = null;
    }

    public static GlFilter createSpecialEffect(SpecialEffectsType type) {
        // With the default intensity of 30, the effect gets 0.3.
        return new SpecialEffectFilter(type, intensity / 100f);
    }

    public static GlFilter createFilter(FilterType type) {
        // level runs from 0 to 1; the default intensity of 30 gives 0.3, which the cases below map
        // to their own ranges.
        float level = intensity / 100f;
        switch (type) {
            case BRIGHTNESS: {
                GlBrightnessFilter f = new GlBrightnessFilter();
                // Brightness runs from -0.5 to 0.5 and is 0 at slider 50; slider 30 gives -0.2.
                f.setBrightness(level - 0.5f);
                return f;
            }
            case CONTRAST: {
                GlContrastFilter f = new GlContrastFilter();
                // Contrast runs from 0 to 4; slider 30 gives 1.2.
                f.setContrast(level * 4);
                return f;
            }
            case EXPOSURE: {
                GlExposureFilter f = new GlExposureFilter();
                // Exposure runs from -2 to 2; slider 30 gives -0.8.
                f.setExposure((level - 0.5f) * 4);
                return f;
            }
            case SATURATION: {
                GlSaturationFilter f = new GlSaturationFilter();
                // Saturation runs from 0 to 2, so slider 50 gives 1.
                f.setSaturation(level * 2);
                return f;
            }
            case SHARPEN: {
                GlSharpenFilter f = new GlSharpenFilter();
                // Sharpness runs from -4 to 4 and is 0 at slider 50.
                f.setSharpness((level - 0.5f) * 8);
                return f;
            }
            case HUE: {
                GlHueFilter f = new GlHueFilter();
                // Hue runs from 0 to 360; slider 30 gives 108.
                f.setHue(level * 360);
                return f;
            }
            case GAMMA: {
                GlGammaFilter f = new GlGammaFilter();
                // Gamma runs from 0 to 3; slider 30 gives 0.9.
                f.setGamma(level * 3);
                return f;
            }
            case GRAY_SCALE:
                return new GlGrayScaleFilter();
            case SEPIA:
                return new GlSepiaFilter();
            case VIGNETTE: {
                GlVignetteFilter f = new GlVignetteFilter();
                // Vignette start follows the slider directly, from 0 to 1.
                f.setVignetteStart(level);
                return f;
            }
            case INVERT:
                return new GlInvertFilter();
            case CGA_COLORSPACE:
                return new GlCGAColorspaceFilter();
            case MONOCHROME: {
                GlMonochromeFilter f = new GlMonochromeFilter();
                f.setIntensity(level);
                // Colour channels are scaled from 0–255 to 0–1, so a red of 255 gives 1.
                f.setRed(Color.red(color) / 255f);
                f.setGreen(Color.green(color) / 255f);
                f.setBlue(Color.blue(color) / 255f);
                return f;
            }
            case RGB: {
                GlRGBFilter f = new GlRGBFilter();
                // Each channel is scaled to 0–1 and then multiplied by level * 2, so slider 50
                // keeps the colour as it is; red 255 at slider 30 gives 0.6.
                f.setRed(Color.red(color) / 255f * level * 2);
                f.setGreen(Color.green(color) / 255f * level * 2);
                f.setBlue(Color.blue(color) / 255f * level * 2);
                return f;
            }
            case FALSE_COLOR: {
                GlFalseColorFilter f = new GlFalseColorFilter();
                f.setIntensity(level);
                f.setRed(Color.red(color) / 255f);
                f.setGreen(Color.green(color) / 255f);
                f.setBlue(Color.blue(color) / 255f);
                return f;
            }
            case LUMINANCE:
                return new GlLuminanceFilter();
            case GLASS_SPHERE: {
                GlGlassSphereFilter f = new GlGlassSphereFilter();
                f.setRadius(level);
                // Radius comes from intensity and refractive index from strength, each from 0 to
                // 1.
                f.setRefractiveIndex(strength / 100f);
                return f;
            }
            case SPHERE_REFRACTION: {
                GlSphereRefractionFilter f = new GlSphereRefractionFilter();
                f.setRadius(level);
                f.setRefractiveIndex(strength / 100f);
                // Height over width of the video, e.g. 1920 / 1080 ≈ 1.78. It is 1 when no video
                // width is set, which avoids dividing by zero.
                f.setAspectRatio(videoWidth > 0 ? videoHeight / videoWidth : 1f);
                return f;
            }
            case BULGE_DISTORTION: {
                GlBulgeDistortionFilter f = new GlBulgeDistortionFilter();
                f.setRadius(level);
                // Bulge scale comes from strength, from 0 to 1.
                f.setScale(strength / 100f);
                return f;
            }
            case GAUSSIAN_BLUR: {
                GlGaussianBlurFilter f = new GlGaussianBlurFilter();
                // Blur size runs from 0 to 10, as it does for the three blurs below.
                f.setBlurSize(level * 10);
                return f;
            }
            case BOX_BLUR: {
                GlBoxBlurFilter f = new GlBoxBlurFilter();
                f.setBlurSize(level * 10);
                return f;
            }
            case BILATERAL_BLUR: {
                GlBilateralFilter f = new GlBilateralFilter();
                f.setBlurSize(level * 10);
                return f;
            }
            case ZOOM_BLUR: {
                GlZoomBlurFilter f = new GlZoomBlurFilter();
                f.setBlurSize(level * 10);
                return f;
            }
            case HAZE: {
                GlHazeFilter f = new GlHazeFilter();
                // Haze distance runs from -0.5 to 0.5.
                f.setDistance(level - 0.5f);
                return f;
            }
            // The size is the larger preview side, e.g. 1920 for a 1080 x 1920 preview.
            case OVERLAY_SAMPLE:
                // The picked image was cropped to the preview size: it covers the frame.
                return new BlendWaterMaskFilter(loadImage(), Math.max(width, height), BlendWaterMaskFilter.Position.LEFT_TOP);
            case BLEND_MASK:
                // Mask size is the shorter preview side times level, at least 1. A 1080 x 1920
                // preview at slider 30 gives 324.
                return new BlendWaterMaskFilter(loadImage(), Math.max(1, Math.min(width, height) * level), BlendWaterMaskFilter.Position.LEFT_BOTTOM);
            case LOOKUP_TABLE:
                // Decodes the table drawable on every call, so setResources and setLookupTableRes
                // must have run first.
                return new GlLookUpTableFilter(BitmapFactory.decodeResource(resources, lookupTableRes));
            case HALFTONE:
                return new GlHalftoneFilter();
            case CROSSHATCH:
                return new GlCrosshatchFilter();
            case SKETCH:
                return new GlSketchFilter();
            case PIXELATION: {
                GlPixelationFilter f = new GlPixelationFilter();
                // Pixel size runs from 1 to 51; slider 30 gives 16.
                f.setPixel(1 + level * 50);
                return f;
            }
            case SWIRL: {
                GlSwirlFilter f = new GlSwirlFilter();
                // Swirl angle runs from 0 to 2.
                f.setAngle(level * 2);
                return f;
            }
            case TOON: {
                GlToonFilter f = new GlToonFilter();
                // Threshold follows the slider, from 0 to 1.
                f.setThreshold(level);
                return f;
            }
            case WATERMARK:
                // Uses the same size rule as BLEND_MASK, but places the image at the bottom right.
                return new CoralWatermarkFilter(loadImage(), Math.max(1, Math.min(width, height) * level), CoralWatermarkFilter.Position.RIGHT_BOTTOM);
            default:
                // Types with no case here get the base GlFilter with no parameters set.
                return new GlFilter();
        }
    }

    /** The overlay image at videoPath (a file path or a content Uri), or null if it is not an image. */
    public static Bitmap loadImage() {
        // With no image path set, as after reset, there is no overlay bitmap.
        if (videoPath == null) {
            return null;
        }
        // Content Uris need the bound activity's resolver. Without an activity, the Uri string
        // falls through to decodeFile.
        if (videoPath.startsWith("content://") && activity != null) {
            // try-with-resources closes the stream, and any failure to open or decode gives null.
            try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(videoPath))) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        // decodeFile returns null when the path is missing or is not a decodable image.
        return BitmapFactory.decodeFile(videoPath);
    }
}
