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
        // The same scale goes to touch, transform and overlay handling so all three stay in step.
        touchController.onScaleChange(scale);
        transformController.onScaleChange(scale);
        overlayRenderer.onScaleChange(scale);
    }

    @Override
    public void onViewPortChange(RectF bounds) {
        // Transform and overlay both receive the same bounds.
        transformController.onViewPortChange(bounds);
        overlayRenderer.onViewPortChange(bounds);
    }

    @Override
    public void onCanvasChanged(RectF bounds) {
        transformController.onCanvasChanged(bounds);
        overlayRenderer.onCanvasChanged(bounds);
    }

    @Override
    public void onCurrentGestureChanged(SerializablePath currentDrawable) {
        // onDraw renders this item in addition to the list.
        this.currentDrawable = currentDrawable;
    }

    public interface ShorealCallback{

    }

    /**
     * The field is final, so restore appends to this list rather than replacing it.
     */
    public final ArrayList<SerializablePath> drawables = new ArrayList<>();

    public GestureScroller touchController;
    public GestureScaler scaleController;
    public CanvasDrawer overlayRenderer;

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public GestureCreator transformController;

    public PathDrawer canvasRenderer;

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

    private void initDrawing(){
        touchController = new GestureScroller(this);
        gestureDetector = new GestureDetector(getContext(),
                new GestureScrollListener(touchController));
        scaleController = new GestureScaler(this);
        scaleDetector = new ScaleGestureDetector(getContext(), new GestureScaleListener(scaleController));

        transformController = new GestureCreator(this);

        canvasRenderer = new PathDrawer();
        overlayRenderer = new CanvasDrawer();

        // This replaces the list made by the field initializer.
        redoStack = new ArrayList<>();

        // The view is its own touch listener, and every event goes to onTouch.
        setOnTouchListener(this);
    }

    @Override
    public void setConfig(final DrawableViewConfig config){
        if (config == null) {
            throw new IllegalArgumentException("Paint configuration cannot be null");
        }
        transformController.setConfig(config);
        overlayRenderer.setConfig(config);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        touchController.setViewBounds(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Overlay is drawn over the base view, and the drawable items are drawn on top of both.
        super.onDraw(canvas);
        overlayRenderer.onDraw(canvas);
        canvasRenderer.onDraw(canvas, currentDrawable, drawables);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each event goes to scale, gesture and transform handling in this order. Returning true
        // consumes every event, and each event triggers a redraw.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        transformController.onTouchEvent(event);
        invalidate();
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        DrawableViewSaveState drawableViewSaveState = new DrawableViewSaveState(super
                .onSaveInstanceState());
        drawableViewSaveState.setPaths(drawables);
        return drawableViewSaveState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state of any other type goes to super unchanged.
        if(!(state instanceof DrawableViewSaveState)){
            super.onRestoreInstanceState(state);
        }else{
            DrawableViewSaveState drawableViewSaveState = (DrawableViewSaveState) state;
            super.onRestoreInstanceState(drawableViewSaveState.getSuperState());
            // addAll appends, so items already in drawables are kept.
            drawables.addAll(drawableViewSaveState.getPaths());
        }
    }

    public void setCallback(ShorealCallback callback){
        this.shorealCallback = callback;
    }

    @Override
    public void onGestureCreated(SerializablePath drawableItem) {
        // Appends to drawables. redoStack is left unchanged.
        drawables.add(drawableItem);
    }

}
