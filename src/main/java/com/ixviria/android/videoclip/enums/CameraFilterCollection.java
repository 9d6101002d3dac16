package com.ixviria.android.videoclip.enums;

/**
 * 项目名称：VideoClip
 * 类描述：自己新擂台的摄像机滤镜集合
 */
public enum CameraFilterCollection {

    // 原始
    DEFAULT,

    // 饱和度
    SATURATION,

    // 亮度
    BRIGHTNESS,

    // 曝光
    EXPOSURE,

    // 对比度
    CONTRAST,

    // 色相
    HUE,

    // 锐化度
    SHARP,

    // 鲜明度
    VIBRANCE,

    // 灰度
    GRAY_SCALE,

    // 单色
    MONOCHROME,

    // 怀旧
    SEPIA,

    // 明亮
    COOL,

    // 祖母绿
    EMERALD,

    //    童话
    FAIRY_TALE,

    //    墨水
    INKWELL,

    //    凯文
    KEVIN,

    //    拿铁
    LATTE,

    //    浪漫
    ROMANCE,

    //    日出
    SUNRISE,

    //    白猫
    WHITE_CAT,

    //    布鲁克林
    BROOKLYN,

    //    宁静
    CALM,

    //    甜甜圈
    SWEETS,

    //    金丝雀
    EARLY_BIRD,

    //    哈德逊
    HUDSON,

    //    烟熏
    BRANNAN,

    // 蜡笔
    CRAYON,

    // 铅笔画
    SKETCH,

    // 流明阈值
    LUMINANCE_THRESHOLD,

    // 心形
    HEART,

    // 五角星
    STAR,

    // 凹凸镜
    BULGE_DISTORTION,

    // 高斯模糊
    GAUSSIAN_FILTER,

    // 缩放模糊
    ZOOM_BLUR,

    // 白平衡
    WHITE_BALANCE,

    // 伽马
    GAMMA,

    // 点画
    STIPPLING,

    // 凸镜
    WAVE,

    // 抖动效果
    SHAKING,

    //球面扭曲
    BALL_ROTATION,

    // 十字线
    CROSSHATCH,

    // 半调效果
    HALFTONE,

    // ASCII艺术
    ASCII_ART,

    //圆形遮罩
    CIRCLE_MASK,
}
