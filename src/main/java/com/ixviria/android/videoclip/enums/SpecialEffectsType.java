package com.ixviria.android.videoclip.enums;

/**
 * 项目名称：VideoClip
 * 类描述：特殊效果类型
 */
public enum SpecialEffectsType {
    // 薄雾
    HAZE,
    // 日晒
    SOLARIZE,
    // 白平衡
    WHITE_BALANCE,
    // 伽马
    GAMMA,
    // 龟裂
    CRACKED,
    // 黑白变换
    BLACK_WHITE_TRANSFORMATION,
    // 噪点
    NOISE,
    // 点画
    STIPPLING,
    // 灵魂出窍
    SPIRIT_OUT,
    // 幻觉
    HALLUCINATION,
    // 毛刺
    BURR,
    // 黑暗故障
    DARK_GLITCH,
    // 闪电
    LIGHTNING,
    // 色差
    CHROMATIC_ABRRATION,
    // 电磁干扰
    EM_INTERFERENCE,
    // 飘雪
    SNOW_FALLING,
    // 六瓣雪花
    SNOWFLAKE,
    // 冬日积雪
    WINTER_SNOW,
    // 雪影流动
    SNOW_MOVING,
    // 雪花落下
    SNOW_DROP,
    // 雪花飞舞
    SNOW_FLYING,
    // 雨滴效果
    RAIN_DROP,
    // 玻璃雨景
    RAIN_ON_GLASS,
    // 豪雨
    HEAVY_RAIN,
    // 融雪
    MEILTING_SNOW,
    // 水中倒影
    WATER_REFLECTION,
    // 二分屏
    TWO_SPLIT,
    // 三分屏
    THREE_SPLIT,
    // 四分屏
    QUARTILE,
    // 六分屏
    SIX_SPLIT,
    // 九分屏
    NINE_SPLIT,
    // 九宫格
    NINE_POINT_SCREEN,
    // 四镜像
    QUAD_MIRROR,
    // 灰度镜像
    GRAY_SCALE_MIRROR,
    // 任意镜像
    ARBITRARY_MIRROR,
    // 抖动效果
    SHAKE,
    // 缩放效果
    SCALE,
    // 噪点波动
    NOISE_WARP,
    //基础变形
    BASE_DEFORM,
    //折射镜面
    REFRACTION,
    // 旋转相册
    WAVE,
    // 波浪变形
    WAVE_DEFORM,
    // 抖动效果
    SHAKING,
    // 图块马赛克
    TILE_MOSAIC,
    // 极简点马赛克
    LICHTENSTEIN_ESQUE,
    // 乐高积木
    LEGOFIED,
    // 三角形马赛克
    TRIANGLE_MOSAIC,
    // 多边形
    POLYGONIZATION,
    // 粒子飞舞
    PARTICLE_DRIFT,
    // 流光粒子
    GLITTER_PARTICLES,
    // 粒子舞动
    PARTICLE_DANCE,
    // 旋转球面
    BALL_ROTATION,
    // 斐波拉齐数花
    FIBONACCI_FLOWER,
    // 多彩絮片
    COLORFUL_PARTICLES,
    // 移动球面
    BALL_TRANSLATION,
    // 金钱特效
    MONEY_FILTER,
    // 十字线
    CROSSHATCH,
    // 半调效果
    HALFTONE,
    // ASCII艺术
    ASCII_ART,
    // 映射
    MAPPING,
    // 霓虹隧道
    NEON_TUNNEL,
    // LED灯时钟
    LED_CLOCK,
    // 黑白偏移
    BLACK_WHITE_OFFSET,
    // 液体破碎镜
    FLUID_BREAKING_MIRROR,
    // 万花镜
    KALEIDOSCOPE,
    // 灯光隧道
    LIGHT_TUNNEL,
    // 横向滚动
    SCROLL_HORIZONTAL,
    // 纵向滚动
    SCROLL_VERTICAL,
    // 翻页效果
    FLIP_PAGE,
    // 水位上涨
    WATER_LEVEL_RISE,
    // 圆形遮罩
    CIRCLE_MASK,
    // 灯光特效
    LIGHT
}
