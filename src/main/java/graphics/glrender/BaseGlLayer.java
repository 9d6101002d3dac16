/*
 * Renders a layer tree either straight into the bound framebuffer or, when a filter is set,
 * through two offscreen targets: the scene is drawn into fboTarget, the filter writes fboTarget
 * into texTarget, and texTarget is drawn over the bounds. Each draw first marks the node ready and
 * hands any pending ready callback to the main looper. It then releases a layer list passed in
 * through setLayers. stateLock guards ready, readyCallback and pendingLayers, while filterLock
 * keeps a filter swap from landing during the filter pass. Targets are made lazily at the bounds
 * size and remade when the size changes.
 */
package graphics.glrender;

import android.opengl.GLES20;

import java.util.List;

import filter.EffectFilter;
import layer.CloneableLayer;
import layer.RenderLayer;
import surface.RenderContent;
import surface.RenderTarget;

public abstract class BaseGlLayer extends SceneNode<RenderContent> {
    /**
     * Receives the unfiltered scene and is the filter's input.
     */
    public RenderTarget fboTarget;
    /**
     * Holds the filter's output, which is what reaches the screen.
     */
    public RenderTarget texTarget;
    /**
     * Filled by setLayers and emptied by the next draw, which releases the list rather than
     * rendering it.
     */
    public volatile List<RenderLayer<RenderContent>> pendingLayers;
    public volatile boolean ready;
    public EffectFilter filter;
    public Object filterLock = new Object();
    public Object stateLock = new Object();
    public volatile ReadyCallback readyCallback;
    public float[] clearColor = new float[]{0f, 0f, 0f, 1f};

    public BaseGlLayer() {
    }

    /**
     * The filter reference is shared, not copied. The overlay is carried over only as a clone, so
     * a non-cloneable overlay leaves this copy with none. Targets and layer tree start empty.
     */
    public BaseGlLayer(BaseGlLayer src) {
        this.filter = src.filter;
        if (src.overlayLayer instanceof CloneableLayer) {
            this.overlayLayer = ((CloneableLayer) src.overlayLayer).clone();
        }
    }

    @Override
    public void setLayers(List<RenderLayer<RenderContent>> layers) {
        synchronized (stateLock) {
            this.pendingLayers = layers;
        }
    }

    @Override
    public void draw(int idx) {
        synchronized (stateLock) {
            // Set before the callback is taken, so any whenReady call after this point runs its
            // callback at once instead of storing it.
            ready = true;
            if (readyCallback != null) {
                final ReadyCallback cb = readyCallback;
                // Cleared while the lock is still held, so the callback fires once even when
                // several draws race.
                readyCallback = null;
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onReady();  // 在主线程回调
                    }
                });
            }
        }
        // Taken and cleared together under stateLock, so layers handed over meanwhile wait for the
        // next draw.
        List<RenderLayer<RenderContent>> layers;
        synchronized (stateLock) {
            layers = pendingLayers;
            pendingLayers = null;
        }
        if (layers != null) {
            releaseLayers(layers);
        }

        // With no filter the scene draws into whatever framebuffer is bound, and the targets are
        // left alone.
        if (filter == null) {
            super.draw(idx);
            return;
        }
        if (fboTarget == null || texTarget == null) {
            int w = bounds.width();
            int h = bounds.height();
            resizeTargets(w, h);
        }

        // The previously bound framebuffer is restored after the offscreen pass, so the final
        // texture draw goes where the caller had it bound.
        int[] prevFbo = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevFbo, 0);
        //绘制内容到FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboTarget.getFrameBuffer());
        super.draw(idx);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFbo[0]);
        //  ---- 绘制到FBO完成-----

        content.begin();
        //FBO作为纹理 输出到FBO2 并应用滤镜
        synchronized (filterLock) {
            // Read again under filterLock into a local, because the null check above ran without
            // the lock and setFilter may have cleared it since.
            EffectFilter currentFilter = filter;
            if (currentFilter != null) {
                currentFilter.apply(layerTree, idx, fboTarget, texTarget);
            }
        }
        content.end();
        // texTarget 作为纹理 输出到屏幕;
        content.drawTexture(texTarget, 0, 0, bounds.width(), bounds.height());
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        super.setBounds(l, t, r, b);
        // Only existing targets are resized. For example, targets of 1080 by 1920 that meet new
        // bounds 0,0,1920,1080 are remade at 1920 by 1080, while absent targets wait for draw to
        // create them.
        if (fboTarget != null && (fboTarget.getWidth() != r - l || fboTarget.getHeight() != b - t)) {
            resizeTargets(r - l, b - t);
        }
    }

    public void setFilter(EffectFilter effectFilter) {
        synchronized (filterLock) {
            this.filter = effectFilter;
        }
    }

    public EffectFilter getFilter() {
        return this.filter;
    }

    /**
     * 注册一次性就绪回调（首次绘制时触发，已就绪则立即回调）。
     */
    public void whenReady(ReadyCallback cb) {
        // When already drawn, the callback runs straight away on the calling thread while
        // stateLock is held. Otherwise it replaces any earlier pending callback, so only the last
        // one registered fires.
        synchronized (stateLock) {
            if (ready) {
                cb.onReady();
            } else {
                readyCallback = cb;
            }
        }
    }

    /**
     * Both old targets are released before two new ones of the given size are created.
     */
    public final void resizeTargets(int w, int h) {
        if (fboTarget != null) fboTarget.release();
        if (texTarget != null) texTarget.release();
        fboTarget = new RenderTarget();
        fboTarget.init(w, h);
        texTarget = new RenderTarget();
        texTarget.init(w, h);
    }

    /**
     * Releases layers, overlay, targets, filter and content in that order, and only then notifies
     * the release listener.
     */
    public void releaseAll() {
        List<RenderLayer<RenderContent>> layers = layerTree == null || layerTree.getLayers() == null
                ? null : layerTree.getLayers();
        releaseLayers(layers);
        releaseOverlay();
        releaseTargets();
        if (filter != null) {
            filter.release();
        }
        content.clear();
        if (releaseListener != null) {
            releaseListener.onRelease();
        }
    }

    public void releaseLayers(List<RenderLayer<RenderContent>> layers) {
        if (layers != null) {
            for (RenderLayer<RenderContent> layer : layers) {
                // Each layer is flagged as releasing before its release call.
                layer.setReleasing(true);
                layer.release();
            }
        }
        // Content is cleared even when no list was given.
        if (content != null) {
            content.clear();
        }

    }

    public void releaseTargets() {
        if (fboTarget != null) {
            fboTarget.release();
            // Nulled so the next filtered draw sees missing targets and recreates them.
            fboTarget = null;
        }
        if (texTarget != null) {
            texTarget.release();
            texTarget = null;
        }
    }

    private void postToMainThread(Runnable run) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(run);
    }

    public interface ReadyCallback {
        void onReady();
    }
}
