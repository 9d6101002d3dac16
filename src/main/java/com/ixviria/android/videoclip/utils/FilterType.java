package com.ixviria.android.videoclip.utils;

/**
 * The filters of the filter strip, in the order of the SpecialEffectNames array (the fragment
 * indexes both with one flat index). Groups start at 0, 1, 8, 17, 20 and 25.
 */
public enum FilterType {
    // 原图
    DEFAULT,
    // 调节: 亮度, 对比度, 曝光, 饱和度, 锐化, 色相, 伽马
    BRIGHTNESS, CONTRAST, EXPOSURE, SATURATION, SHARPEN, HUE, GAMMA,
    // 色彩: 灰度, 怀旧, 暗角, 反色, CGA, 单色, RGB, 伪彩色, 亮度
    GRAY_SCALE, SEPIA, VIGNETTE, INVERT, CGA_COLORSPACE, MONOCHROME, RGB, FALSE_COLOR, LUMINANCE,
    // 变形: 玻璃球, 球面折射, 凸起
    GLASS_SPHERE, SPHERE_REFRACTION, BULGE_DISTORTION,
    // 模糊: 高斯模糊, 盒状模糊, 双边模糊, 缩放模糊, 薄雾
    GAUSSIAN_BLUR, BOX_BLUR, BILATERAL_BLUR, ZOOM_BLUR, HAZE,
    // 艺术: 叠加图片, 图片蒙版, 查色表, 半调, 交叉线, 素描, 像素化, 旋涡, 卡通, 水印
    OVERLAY_SAMPLE, BLEND_MASK, LOOKUP_TABLE, HALFTONE, CROSSHATCH, SKETCH, PIXELATION, SWIRL, TOON, WATERMARK
}
