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

import drawing.DrawableItem;

import me.panavtec.drawableview.DrawableView;
import me.panavtec.drawableview.DrawableViewSaveState;

import paint.PaintConfig;

import transform.TransformController;

import scale.ScaleController;
import scale.ScaleListener;

import gestures.GestureListener;
import gestures.TouchController;

import render.CanvasRenderer;
import render.OverlayRenderer;

public class ShorealDrawableView extends DrawableView{
    @Override
    public void b(float scale) {
        // The same scale goes to touch, transform and overlay handling so all three stay in step.
        touchController.setScale(scale);
        transformController.setScale(scale);
        overlayRenderer.setScale(scale);
    }

    @Override
    public void c(RectF bounds) {
        // Transform and overlay both receive the same bounds.
        transformController.setBounds(bounds);
        overlayRenderer.setBounds(bounds);
    }

    @Override
    public void d(RectF bounds) {
        transformController.adjustBounds(bounds);
        overlayRenderer.adjustBounds(bounds);
    }

    @Override
    public void e(DrawableItem currentDrawable) {
        // onDraw renders this item in addition to the list.
        this.currentDrawable = currentDrawable;
    }

    public interface ShorealCallback{

    }

    /**
     * The field is final, so restore appends to this list rather than replacing it.
     */
    public final ArrayList<DrawableItem> drawables = new ArrayList<>();

    public TouchController touchController;
    public ScaleController scaleController;
    public OverlayRenderer overlayRenderer;

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public TransformController transformController;

    public CanvasRenderer canvasRenderer;

    public DrawableItem currentDrawable;

    public ArrayList<DrawableItem> redoStack = new ArrayList<>();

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
        touchController = new TouchController(this);
        gestureDetector = new GestureDetector(getContext(),
                new GestureListener(touchController));
        scaleController = new ScaleController(this);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(scaleController));

        transformController = new TransformController(this);

        canvasRenderer = new CanvasRenderer();
        overlayRenderer = new OverlayRenderer();

        // This replaces the list made by the field initializer.
        redoStack = new ArrayList<>();

        // The view is its own touch listener, and every event goes to onTouch.
        setOnTouchListener(this);
    }

    @Override
    public void setConfig(final PaintConfig config){
        throw new IllegalArgumentException("Paint configuration cannot be null");
    }


    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        touchController.setViewSize(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Overlay is drawn over the base view, and the drawable items are drawn on top of both.
        super.onDraw(canvas);
        overlayRenderer.draw(canvas);
        canvasRenderer.render(canvas, currentDrawable, drawables);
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
        drawableViewSaveState.b(drawables);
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
            drawables.addAll(drawableViewSaveState.a());
        }
    }

    public void setCallback(ShorealCallback callback){
        this.shorealCallback = callback;
    }

    @Override
    public void a(DrawableItem drawableItem) {
        // Appends to drawables. redoStack is left unchanged.
        drawables.add(drawableItem);
    }

}
