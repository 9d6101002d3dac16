/*
 * Drives BaseGlLayer from a GLSurfaceView. Surface creation drops the old filter, overlay and
 * targets and installs fresh content, a surface change sets the viewport and bounds, and each
 * frame clears the colour buffer and draws frameIndex. requestDraw either asks the view for a
 * render or draws at once on the caller's thread. requestRedraw arms a flag that makes the next
 * frame draw once more and then release everything.
 */
package graphics.glrender;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import surface.IdentityContent;

public class GlSurfaceRenderer extends BaseGlLayer implements GLSurfaceView.Renderer {
    /**
     * When true, requestDraw always draws directly instead of scheduling through the view.
     */
    public boolean continuous = false;
    public GLSurfaceView glView;
    public volatile boolean surfaceReady;
    /**
     * Atomic since it is set by requestRedraw and consumed in onDrawFrame.
     */
    public AtomicBoolean releaseRequested = new AtomicBoolean(false);

    public GlSurfaceRenderer() {
    }

    public GlSurfaceRenderer(GlSurfaceRenderer src) {
        super(src);
    }

    @Override
    public void requestDraw(int idx) {
        // Stored before any drawing starts, so a frame rendered later by the view uses this index.
        frameIndex = idx;
        // Before the surface exists, or in continuous mode, the frame is drawn synchronously right
        // here.
        if (surfaceReady && !continuous) {
            glView.requestRender();
        } else {
            onDrawFrame(null);
        }
    }

    @Override
    public void requestRedraw() {
        if (glView != null) {
            releaseRequested.set(true);
            if (surfaceReady)
                glView.requestRender();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // The armed frame still draws before releaseAll runs, and releaseAll then notifies the
        // release listener.
        if (releaseRequested.get()) {
            releaseRequested.set(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            draw(frameIndex);
            releaseAll();
            return;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        draw(frameIndex);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        surfaceReady = true;
        // A flag armed before the surface existed is dropped here.
        releaseRequested.set(false);
        // Objects tied to the earlier context are released and the targets nulled, so the next
        // filtered draw recreates them.
        if (filter != null) {
            filter.release();
        }
        if (overlayLayer != null) {
            overlayLayer.release();
        }
        releaseTargets();
        initGl();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        setViewport(w, h);
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void initGl() {
        GLES20.glClearColor(0, 0, 0, 1);
        setContent(new IdentityContent());
        if (currentLayer != null)
            currentLayer.reload();
    }

    public void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Content is sized before setBounds, which may remake the filter targets at the new size.
        content.setSize(width, height);
        setBounds(0, 0, width, height);
    }

    /**
     * Releases at once on the calling thread, unlike requestRedraw, which defers the release to a
     * frame.
     */
    public void releaseNow() {
        releaseAll();
    }

}
