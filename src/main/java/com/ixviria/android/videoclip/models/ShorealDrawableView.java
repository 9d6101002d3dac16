/*
 * A drawing view built on DrawableView that keeps finished strokes in drawables and the stroke in
 * progress in currentDrawable. Touch events pass through a scale detector and a scroll detector,
 * which drive GestureScaler and GestureScroller, and then go to GestureCreator. GestureCreator is
 * given this view and reports back through onGestureCreated and onCurrentGestureChanged. Scale,
 * viewport and canvas changes are forwarded to the creator and the CanvasDrawer, and onDraw paints
 * the canvas and then all strokes. Finished strokes are saved into and restored from
 * DrawableViewSaveState.
 */
package com.ixviria.android.videoclip.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

import me.panavtec.drawableview.draw.SerializablePath;

import me.panavtec.drawableview.DrawableView;
import me.panavtec.drawableview.DrawableViewSaveState;

import me.panavtec.drawableview.DrawableViewConfig;

import me.panavtec.drawableview.gestures.creator.GestureCreator;

import me.panavtec.drawableview.gestures.scale.GestureScaler;
import me.panavtec.drawableview.gestures.scale.GestureScaleListener;

import me.panavtec.drawableview.gestures.scroller.GestureScrollListener;
import me.panavtec.drawableview.gestures.scroller.GestureScroller;

import me.panavtec.drawableview.draw.PathDrawer;
import me.panavtec.drawableview.draw.CanvasDrawer;

public class ShorealDrawableView extends DrawableView{
    @Override
    public void onScaleChange(float scale) {
        // The same scale goes to the scroller, the gesture creator and the canvas drawer so all
        // three stay in step.
        gestureScroller.onScaleChange(scale);
        gestureCreator.onScaleChange(scale);
        canvasDrawer.onScaleChange(scale);
    }

    @Override
    public void onViewPortChange(RectF bounds) {
        // The gesture creator and the canvas drawer both receive the same bounds.
        gestureCreator.onViewPortChange(bounds);
        canvasDrawer.onViewPortChange(bounds);
    }

    @Override
    public void onCanvasChanged(RectF bounds) {
        // Canvas bounds go to the same two components as viewport changes.
        gestureCreator.onCanvasChanged(bounds);
        canvasDrawer.onCanvasChanged(bounds);
    }

    @Override
    public void onCurrentGestureChanged(SerializablePath currentDrawable) {
        // Holds the stroke being drawn so that onDraw can paint it along with the finished ones.
        this.currentDrawable = currentDrawable;
    }

    public interface ShorealCallback{

    }

    /**
     * The final list of completed strokes; within this class it is only appended to, by
     * onGestureCreated and by state restore.
     */
    public final ArrayList<SerializablePath> drawables = new ArrayList<>();

    public GestureScroller gestureScroller;
    public GestureScaler gestureScaler;
    public CanvasDrawer canvasDrawer;

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public GestureCreator gestureCreator;

    public PathDrawer pathDrawer;

    public SerializablePath currentDrawable;

    public ArrayList<SerializablePath> redoStack = new ArrayList<>();

    public ShorealCallback shorealCallback;

    public ShorealDrawableView(Context context) {
        super(context);
        initDrawing();
    }

    public ShorealDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public ShorealDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawing();
    }

    /**
     * Runs from every constructor after the superclass constructor, so all components exist before
     * any touch, size or draw call reaches the overrides below.
     */
    private void initDrawing(){
        // The scroller and scaler receive this view, and each is wrapped in a platform detector
        // listener that turns raw events into scroll and scale gestures.
        gestureScroller = new GestureScroller(this);
        gestureDetector = new GestureDetector(getContext(),
                new GestureScrollListener(gestureScroller));
        gestureScaler = new GestureScaler(this);
        scaleDetector = new ScaleGestureDetector(getContext(), new GestureScaleListener(gestureScaler));

        gestureCreator = new GestureCreator(this);

        pathDrawer = new PathDrawer();
        canvasDrawer = new CanvasDrawer();

        redoStack = new ArrayList<>();

        // The view registers itself as its own touch listener so that every event reaches onTouch.
        setOnTouchListener(this);
    }

    @Override
    public void setConfig(final DrawableViewConfig config){
        // A null config is rejected before either component receives it.
        if (config == null) {
            throw new IllegalArgumentException("Paint configuration cannot be null");
        }
        // The creator and the canvas drawer share the same config object.
        gestureCreator.setConfig(config);
        canvasDrawer.setConfig(config);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // The scroller is told the new view size so that it knows the visible area it scrolls
        // within.
        gestureScroller.setViewBounds(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas is drawn over the base view, and the paths are drawn on top of both.
        super.onDraw(canvas);
        canvasDrawer.onDraw(canvas);
        pathDrawer.onDraw(canvas, currentDrawable, drawables);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each event goes to the scale detector, the gesture detector and the gesture creator in
        // this order. Returning true consumes every event, and each event triggers a redraw.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        gestureCreator.onTouchEvent(event);
        invalidate();
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        DrawableViewSaveState drawableViewSaveState = new DrawableViewSaveState(super
                .onSaveInstanceState());
        // Only finished strokes are saved; the stroke in progress is not.
        drawableViewSaveState.setPaths(drawables);
        return drawableViewSaveState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by this class's onSaveInstanceState go straight to the superclass.
        if(!(state instanceof DrawableViewSaveState)){
            super.onRestoreInstanceState(state);
        }else{
            DrawableViewSaveState drawableViewSaveState = (DrawableViewSaveState) state;
            super.onRestoreInstanceState(drawableViewSaveState.getSuperState());
            // Saved paths are appended to drawables rather than replacing it, since the list is
            // final.
            drawables.addAll(drawableViewSaveState.getPaths());
        }
    }

    public void setCallback(ShorealCallback callback){
        this.shorealCallback = callback;
    }

    @Override
    public void onGestureCreated(SerializablePath path) {
        // Each completed stroke is appended in the order it was finished, which is the order
        // pathDrawer receives them in.
        drawables.add(path);
    }

}
