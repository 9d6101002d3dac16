/*
 * Builds the item list for a layer from the layer's own items and the tree's source items. It
 * returns the layer's items unchanged when the tree or its source is missing, and null when the
 * layer is missing.
 */
package app.picker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import item.Item;
import render.RenderLayer;
import tree.LayerTree;

public class RandomItemPicker implements ItemPicker {

    //保留等级不低于2的项，不足的数量先从候选中随机补充，仍不足则重复已选的项
    @Override
    public List<Item> pickItems(LayerTree tree, RenderLayer layer) {
        if (layer == null) {
            return null;
        }
        if (tree == null || tree.getSource() == null) {
            return layer.getItems();
        }
        int needCount = layer.getRequiredCount();
        List<Item> selected = new LinkedList<>(layer.getItems());
        for (int i = selected.size() - 1; i >= 0; --i) {
            if (selected.get(i).getLevel() < 2) {
                selected.remove(i);
            }
        }
        needCount -= selected.size();
        List<Item> sample = tree.getSource().getItems();
        List<Item> candidates = new ArrayList<>();
        for (Item item : sample) {
            if (item.getLevel() >= 2 && !selected.contains(item)) {
                if (needCount > 0) {
                    candidates.add(item);
                } else {
                    // When nothing more is needed, returns at the first eligible source item; kept
                    // items beyond the required count are not trimmed.
                    return selected;
                }
            }
        }
        while (needCount > 0 && candidates.size() > 0) {
            // Picks are removed from the candidates, so each item is added at most once.
            selected.add(candidates.remove((int) (Math.random() * candidates.size())));
            --needCount;
        }
        int count = selected.size();
        // Copies from the front at most once each: with three selected and five still needed, only
        // three copies are added and the list stays short.
        for (int i = 0; i < count && needCount > 0; ++i, --needCount) {
            selected.add(selected.get(i));
        }
        return selected;
    }
}
