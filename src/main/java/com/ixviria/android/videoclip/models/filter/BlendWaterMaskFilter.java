/*
 * Draws a watermark bitmap into one corner of the canvas that the GlOverlayFilter base class hands
 * to drawOverlay. The constructor stores the bitmap, a side length and a corner in public fields.
 * drawOverlay reads these fields on every call, so changing them affects the next call without
 * rebuilding the filter.
 */
package com.ixviria.android.videoclip.models.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import utils.BitmapUtils;

import com.daasuu.gpuv.egl.filter.GlOverlayFilter;

/**
 * 项目名称：VideoClip
 * 类描述：水印效果
 */
public class BlendWaterMaskFilter extends GlOverlayFilter {
    /**
     * When this is null or recycled, drawOverlay draws nothing.
     */
    public Bitmap watermark;
    // 位置
    public Position position = Position.LEFT_TOP;
    // 大小,长宽
    public float size;


    /**
     * 位置
     */
    public enum Position {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    /**
     * 构造函数
     *
     * @param watermark 水印图
     * @param size      水印图大小
     * @param position  水印图位置
     */
    public BlendWaterMaskFilter(Bitmap watermark, float size, Position position) {
        this.watermark = watermark;
        this.position = position;
        // The float is cut to an int and passed as both width and height to BitmapUtils.scale, so
        // 120.7 asks for a 120 by 120 bitmap.
        this.size = size;

    }

    @Override
    public void drawOverlay(Canvas canvas) {
        Bitmap bitmap;
        if (watermark != null && !watermark.isRecycled()) {
            bitmap = BitmapUtils.scale(watermark, (int) size, (int) size);
            // The position must not be null, because a switch on a null enum throws
            // NullPointerException. Bottom and right corners subtract the scaled bitmap's size
            // from the canvas size: on a 720x1280 canvas with a 100x100 bitmap, RIGHT_BOTTOM draws
            // at (620, 1180).
            switch (position) {
                case LEFT_TOP: {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    break;
                }
                case LEFT_BOTTOM: {
                    canvas.drawBitmap(bitmap, 0, canvas.getHeight() - bitmap.getHeight(), null);
                    break;
                }
                case RIGHT_TOP: {
                    canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth(), 0, null);
                    break;
                }
                case RIGHT_BOTTOM: {
                    canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth(), canvas.getHeight() - bitmap.getHeight(), null);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
