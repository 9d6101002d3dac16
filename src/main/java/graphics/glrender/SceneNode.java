/*
 * Base for a renderable node holding a layer tree, an optional overlay, drawing content of type T
 * and bounds. draw asks the tree's selector for the layer and its progress at a frame index,
 * renders that layer, and then renders the overlay on top. setBounds pushes the same rectangle to
 * every tree layer and to the overlay before storing it. Subclasses decide how draws are requested
 * and how layer lists are handed in.
 */
package graphics.glrender;

import android.graphics.Rect;

import java.util.List;

import layer.RenderLayer;
import scene.LayerTree;
import surface.RenderContent;

public abstract class SceneNode<T> {
    public LayerTree<T> layerTree;
    public RenderLayer<T> overlayLayer;
    public T content;
    /**
     * Last layer rendered by draw; left unchanged when the selector returns none.
     */
    public RenderLayer<T> currentLayer;
    /**
     * Volatile since requesters write it and the drawing thread reads it.
     */
    public volatile int frameIndex;
    public Rect bounds = new Rect();
    /**
     * When false, draw renders nothing, overlay included.
     */
    public boolean enabled = true;
    public ReleaseCallback releaseListener;

    /**
     * 绘图并请求重绘
     *
     * @param idx 帧号
     */
    public abstract void requestDraw(int idx);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置更新所有 LayerTree 子节点的bounds
     */
    public void setBounds(int l, int t, int r, int b) {
        if (layerTree != null) {
            List<RenderLayer<T>> layers = layerTree.getLayers();
            for (RenderLayer<T> layer : layers) {
                layer.setBounds(l, t, r, b);
            }
        }
        if (overlayLayer != null) {
            overlayLayer.setBounds(l, t, r, b);
        }
        // The node's own bounds are stored only after every child has been updated.
        bounds.set(l, t, r, b);
    }

    public abstract void setLayers(List<RenderLayer<T>> layers);

    public void draw(int idx) {
        if (layerTree != null && enabled) {
            LayerTree.LayerSelector selector = layerTree.getSelector();
            RenderLayer layer = selector.getLayer(idx);
            RenderLayer preLayer = null;
            if (layer != null) {
                float ratio = selector.getProgress(layer, idx);
                // For a transition, the previous layer is rendered at progress 0 before the
                // current one, unless the selector returned the same layer.
                if (layer.isTransition()) {
                    preLayer = selector.getPreviousLayer(idx);
                    if (preLayer != null && preLayer != layer) {
                        //重置进度
                        preLayer.render(content, 0f);
                    }
                }
                layer.render(content, ratio);
                currentLayer = layer;
            }
            // The overlay draws only onto RenderContent, always at progress 0.
            if (overlayLayer != null && content instanceof RenderContent) {
                overlayLayer.render(content, 0f);
            }
        }
    }

    public void releaseOverlay() {
        if (overlayLayer != null) {
            overlayLayer.release();
        }
    }

    /**
     * 请求重绘
     */
    public abstract void requestRedraw();

    public LayerTree getLayerTree() {
        return layerTree;
    }

    public void setLayerTree(LayerTree layerTree) {
        this.layerTree = layerTree;
        // Bounds are reapplied only when non-empty, so a tree set before the first viewport keeps
        // its own until setBounds is called.
        if (bounds.width() > 0 && bounds.height() > 0) {
            setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    public SceneNode<T> setContent(T content) {
        this.content = content;
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * 资源释放后回调（通常调用 releaseAll 后触发）
     */
    public void setReleaseCallback(ReleaseCallback listener) {
        this.releaseListener = listener;
    }

    public interface ReleaseCallback {
        void onRelease();
    }
}
