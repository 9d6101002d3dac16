/*
 * Shows the configured handle listeners as a horizontal row of equal-width items. A click or long
 * click on an item goes to the listener at the same position, along with the helper's current
 * selected files and path. The listener list is built once in initData from
 * configData.handleItemListeners, keeping the array order that the adapter positions rely on. The
 * layout manager and adapter are created inside a callback passed to o_2.b, where the
 * RecyclerView's measured width is read.
 */
package ui.pathselect;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.molihuan.utilcode.util.o_2;
import com.molihuan.pathselector.R;

import adapter.HandleListAdapter;
import bean.HandleItem;
import fragment.BaseSelectFragment;
import handle.HandleListener;
import listeners.ItemClickListener;
import listeners.ItemLongClickListener;
import recycler.BaseItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class HandleListFragment extends BaseSelectFragment
        implements ItemClickListener, ItemLongClickListener {
    /**
     * Null until the first initData, which fills it; later calls keep it.
     */
    public List<HandleListener> handlers = null; // 处理监听器列表
    public RecyclerView recyclerView; // RecyclerView视图
    public HandleListAdapter handleAdapter; // 处理列表适配器
    public HandleItem defaultItem; // 默认Handle Item
    public TextView handleText; // Handle文本视图
    /**
     * Set to true only when buildType is 2 and never cleared here.
     */
    public boolean compactMode; // 是否启用了紧凑模式
    @Override
    public void initData() {
        super.initData();
        // Building only once keeps repeated initData calls from adding the listeners twice.
        if (this.handlers == null) {
            this.handlers = new ArrayList<>();
            HandleListener[] handleListenerArray = configData.handleItemListeners;
            // The first configured listener supplies the default item, if there is one.
            this.defaultItem = null != handleListenerArray && handleListenerArray.length > 0 ? handleListenerArray[0].getHandleItem() : null;
            // A null array leaves the list empty, and the listeners are added in array order.
            if (null != handleListenerArray) {
                int n = handleListenerArray.length;
                for (int i = 0; i < n; ++i) {
                    HandleListener handleListener = handleListenerArray[i];
                    this.handlers.add(handleListener);
                }
            }
        }
        if (configData.buildType == 2) {
            this.compactMode = true;
        }
    }
    @Override
    public void initView() {
        // handleAdapter is assigned only when this callback body runs.
        o_2.b(this.recyclerView, new o_2.b_2() {
            @Override
            public void a(View view) {
                // Each item gets an equal share of the measured width, with the remainder dropped.
                // For example, 1000 px across 3 handlers gives 333 px each; no handlers divide by 1.
                int handleItemWidth = view.getMeasuredWidth() / Math.max(1, HandleListFragment.this.handlers.size());
                // 设置RecyclerView的布局样式为水平方向
                HandleListFragment.this.recyclerView.setLayoutManager(new LinearLayoutManager(HandleListFragment.this.context, LinearLayoutManager.HORIZONTAL, false));
                // 创建处理列表适配器，并设置Item的布局样式和数据源
                HandleListFragment.this.handleAdapter = new HandleListAdapter(R.layout.item_handle_mlh, HandleListFragment.this.handlers, handleItemWidth);
                // 设置RecyclerView的适配器
                HandleListFragment.this.recyclerView.setAdapter(HandleListFragment.this.handleAdapter);
                // The fragment receives both kinds of click and turns them into handler calls.
                HandleListFragment.this.handleAdapter.setItemClickListener(HandleListFragment.this);
                HandleListFragment.this.handleAdapter.setItemLongClickListener(HandleListFragment.this);
            }
        });
    }
    @Override
    public void setListeners() {
    }
    /**
     * The position indexes handlers directly, the same list the adapter was given. Selected files
     * and path are fetched from the helper at click time.
     */
    public void dispatchClick(View view, TextView tv, int position) {
        this.handlers.get(position).onClick(view, tv, this.helper.getSelectedFiles(), this.helper.getCurrentPath(), this.helper);
    }
    /**
     * The listener's return value becomes the result of onItemLongClick.
     */
    public boolean dispatchLongClick(View view, TextView tv, int position) {
        return this.handlers.get(position).onLongClick(view, tv, this.helper.getSelectedFiles(), this.helper.getCurrentPath(), this.helper);
    }
    @Override
    public boolean onItemLongClick(BaseItemAdapter<?, ?> baseAdapter, View view, int position) {
        if (baseAdapter instanceof HandleListAdapter) {
            // The item's text view is looked up in the clicked row and kept in handleText before
            // being passed on.
            this.handleText = view.findViewById(R.id.item_handle_tv_mlh);
            return this.dispatchLongClick(view, this.handleText, position);
        }
        return false;
    }
    @Override
    public void onItemClick(BaseItemAdapter<?, ?> baseAdapter, View view, int position) {
        if (baseAdapter instanceof HandleListAdapter) {
            this.handleText = view.findViewById(R.id.item_handle_tv_mlh);
            this.dispatchClick(view, this.handleText, position);
        }
    }
    @Override
    public void findViews(View view) {
        this.recyclerView = view.findViewById(R.id.recv_handle);
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_handle_mlh;
    }
}
