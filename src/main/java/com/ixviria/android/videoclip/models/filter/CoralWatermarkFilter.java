/*
 * Stamps a square-scaled watermark into one corner of each canvas that GlOverlayFilter passes to
 * drawOverlay. The bitmap, side length and corner are public fields set by the constructor and
 * read on each drawOverlay call.
 */
package com.ixviria.android.videoclip.models.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.daasuu.gpuv.egl.filter.GlOverlayFilter;

import utils.BitmapUtils;

/**
 * 项目名称：VideoClip
 * 类描述：水印效果
 */
public class CoralWatermarkFilter extends GlOverlayFilter {
    /**
     * A null or recycled bitmap skips drawing entirely.
     */
    public Bitmap watermark;
    // 位置
    public Position position = Position.LEFT_TOP;
    // 大小,长宽
    public float size;

    /**
     * 构造函数
     *
     * @param watermark 水印图
     * @param size      水印图大小
     * @param position  水印图位置
     */
    public CoralWatermarkFilter(Bitmap watermark, float size, Position position) {
        this.watermark = watermark;
        this.position = position;
        // The side length is truncated to int at scale time and used for both dimensions.
        this.size = size;

    }

    @Override
    public void drawOverlay(Canvas canvas) {
        Bitmap bitmap;
        if (watermark != null && !watermark.isRecycled()) {
            bitmap = BitmapUtils.scale(watermark, (int) size, (int) size);
            // A null position throws NullPointerException here. For LEFT_BOTTOM on a 1080x1920
            // canvas with a 200x200 bitmap, the draw origin is (0, 1720), so the bitmap's bottom
            // edge meets the canvas edge.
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

    /**
     * 位置
     */
    public enum Position {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }
}
