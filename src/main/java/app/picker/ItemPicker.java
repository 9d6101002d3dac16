/*
 * Strategy that picks the items to use for a render layer.
 */
package app.picker;

import item.Item;
import render.RenderLayer;
import tree.LayerTree;

import java.util.List;

public interface ItemPicker {
    List<Item> pickItems(LayerTree tree, RenderLayer layer);
}
