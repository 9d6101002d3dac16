/*
 * Lists a directory in a vertical RecyclerView and handles navigation and file selection. Entry 0
 * of visibleItems serves as the parent-folder entry: clicking it or pressing back moves up, and
 * selection ignores it. Reloads go through TaskQueue, where a background task fetches and sorts
 * entries with the root or the ordinary provider, chosen by whether the path is a root node, and
 * the finish callback refreshes the adapter. Selection either keeps a single checked file, in
 * single-select mode or when maxCount is 1, or uses a multi-select mode entered by long press.
 * That mode is counted in selectedCount and capped by maxCount, where -1 means no cap.
 */
package ui.pathselect;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.molihuan.pathselector.R;

import adapter.FileListAdapter;
import bean.FileBean;
import callbacks.BackgroundTask;
import callbacks.TaskCallback;
import fragment.BaseFileShowFragment;
import listeners.ItemClickListener;
import listeners.ItemLongClickListener;
import provider.FileProvider2;
import recycler.BaseItemAdapter;
import result.TaskResult;
import runner.TaskHandle;
import tasks.TaskQueue;
import util.CollectionUtils;
import util.FileTypeUtils;
import util.PathConstants;
import util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class FileShowFragment extends BaseFileShowFragment
        implements ItemClickListener, ItemLongClickListener {
    /**
     * Changes only in multi-select mode and returns to 0 on leaving it; single-check clicks leave
     * it as is.
     */
    public int selectedCount = 0; // 选择的文件数量
    // 是否使用了单选模式
    public Boolean singleSelect;
    public Integer sortType;
    public List<String> showTypes;
    public List<String> selectTypes;
    public List<FileBean> visibleItems; // 可见的文件项列表
    public List<FileBean> cachedItems; // 缓存的文件项列表
    public FileListAdapter adapter; // 文件列表适配器
    public FileProvider2 fileProvider; // 文件提供者
    public FileProvider2 rootProvider; // 根节点文件提供者
    public RecyclerView recyclerView; // RecyclerView视图
    public boolean selectMode = false; // 是否启用了选择模式
    public String currentPath; //当前路径
    public String rootPath; //根路径
    @Override
    public boolean isSelectMode() {
        return this.selectMode; // 返回是否启用了选择模式
    }
    @Override
    public void findViews(View view) {
        this.recyclerView = view.findViewById(R.id.recv_file_show);
    }
    @Override
    public void initData() {
        super.initData();
        // Reused as the output list each time getSelectedFiles runs.
        this.cachedItems = new ArrayList<>();
        this.fileProvider = this.helper.getFileProvider();
        this.rootProvider = this.helper.getRootFileProvider();
        // Navigation starts at the configured root, which also limits how far back can go up.
        this.currentPath = this.rootPath = this.configData.rootPath;
        this.singleSelect = this.configData.radio;
        this.sortType = this.configData.sortType;
        this.showTypes = CollectionUtils.toList(this.configData.showFileTypes);
        this.selectTypes = CollectionUtils.toList(this.configData.selectFileTypes);
        // The first listing is loaded synchronously here, before any view exists, and becomes the
        // adapter's data in initView.
        this.visibleItems = loadItems();
    }
    @Override
    public void initView() {
        // The adapter and listeners are set up once; later calls only reload the current path.
        if (this.adapter == null) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
            this.adapter = new FileListAdapter(R.layout.item_file_mlh, this.visibleItems);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.setItemClickListener(this);
            this.adapter.setItemLongClickListener(this);
        }
        this.refreshFileList();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_show_mlh;
    }
    @Override
    public void setListeners() {
    }
    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode and consumes the press.
        if (this.selectMode) {
            this.setSelectMode(false);
            return true;
        }
        // The parent path comes from entry 0 and is compared by string prefix. With root /a, a
        // parent /a/b is opened, while a parent / is not and the press is passed on.
        String parentPath = this.visibleItems.get(0).getPath();
        if (parentPath.startsWith(rootPath)) {
            this.currentPath = parentPath;
            this.updateFileList(parentPath);
            this.helper.updateTabbar();
            return true;
        }
        return false;
    }
    @Override
    public boolean onItemLongClick(BaseItemAdapter<?, ?> baseAdapter, View view, int position) {
        if (baseAdapter instanceof FileListAdapter) {
            FileBean fileBean = this.visibleItems.get(position);
            // Long press toggles select mode, except in single-select mode and on the parent
            // entry. A matching item pressed while entering gets checked.
            if (!this.singleSelect && position != 0) {
                this.applySelectMode(fileBean, !this.selectMode);
                return true;
            }
            return false;
        }
        return false;
    }
    @Override
    public void onItemClick(BaseItemAdapter<?, ?> baseAdapter, View view, int position) {
        if (baseAdapter instanceof FileListAdapter) {
            FileBean fileBean = this.visibleItems.get(position);
            // Plain navigation and single-check path, used outside select mode or whenever
            // single-select is on.
            if (!this.selectMode || this.singleSelect) {
                if (position == 0) {
                    String path = fileBean.getPath();
                    // A parent path no longer than defaultPath and different from it is refused
                    // with a toast and replaced by defaultPath. With a default of /a/b, a parent
                    // /a (2 characters against 4) jumps to /a/b instead.
                    if (path.length() <= PathConstants.defaultPath.length()
                            && !PathConstants.defaultPath.equals(path)) {
                        ToastUtils2.show(String.format(this.getString(R.string.tips_path_jump_error_exceeds_default_path_mlh), path, PathConstants.defaultPath));
                        path = PathConstants.defaultPath;
                    }
                    this.updateFileList(path);
                    this.helper.resetTabbar(path);
                } else if (fileBean.isDirectory()) {
                    this.updateFileList(fileBean.getPath());
                    this.helper.updateTabbar();
                } else if (FileTypeUtils.isTypeMatched(fileBean.getFileExtension(), this.selectTypes)) {
                    // A file of a selectable type becomes the only checked entry; selectedCount is
                    // not changed here.
                    this.fileProvider.setAllChecked(this.visibleItems, null, false);
                    fileBean.setChecked(true);
                    this.fileProvider.refreshAdapter(this.adapter, null, 1);
                }
            } else if (position == 0) {
                //选择模式下 点击父文件夹项不做处理
            } else if (!FileTypeUtils.isTypeMatched(fileBean.getFileExtension(), this.selectTypes)) {
                // For a wrong type, a toast is shown and the adapter is refreshed without changing
                // any check.
                ToastUtils2.show(this.getString(R.string.tip_filebeanitem_select_error_type_mlh));
                this.fileProvider.refreshAdapter(this.adapter, null, 1);
            } else if (this.configData.maxCount == 1) {
                this.fileProvider.setAllChecked(this.visibleItems, null, false);
                fileBean.setChecked(true);
                this.fileProvider.refreshAdapter(this.adapter, null, 1);
            } else if (fileBean.isChecked()) {
                fileBean.setChecked(false);
                --this.selectedCount;
                this.fileProvider.refreshAdapter(this.adapter, null, 1);
            } else if (this.selectedCount + 1 > this.configData.maxCount && this.configData.maxCount != -1) {
                ToastUtils2.show(this.getString(R.string.tip_filebeanitem_select_limit_exceeded_mlh));
                this.fileProvider.refreshAdapter(this.adapter, null, 1);
            } else {
                fileBean.setChecked(true);
                ++this.selectedCount;
                this.fileProvider.refreshAdapter(this.adapter, null, 1);
            }
        }
    }
    public final List<FileBean> loadItems() {
        // Picks the root provider for root-node paths, passes the current list in, and stores the
        // returned list as visibleItems.
        return FileTypeUtils.isRootNode(this.currentPath) ? this.visibleItems = this.rootProvider.loadFileList(this.currentPath, this.visibleItems) :
                (this.visibleItems = this.fileProvider.loadFileList(this.currentPath, this.visibleItems));
    }
    public void setSelectMode(boolean mode) {
        this.applySelectMode(null, mode);
    }
    public void applySelectMode(FileBean clickedItem, boolean mode) {
        // The mode is set and checkboxes are shown or hidden before the helper is told, and the
        // single adapter refresh at the end shows every change.
        this.selectMode = mode;
        this.fileProvider.setCheckBoxVisible(this.visibleItems, null, mode);
        this.helper.onSelectModeChanged(this.selectMode);
        // Leaving select mode clears every check and the count.
        if (!this.selectMode) {
            this.fileProvider.setAllChecked(this.visibleItems, null, false);
            this.selectedCount = 0;
        }
        // Entering through a long press on a wrong-type item opens select mode with nothing
        // checked.
        if (this.selectMode && clickedItem != null &&
                FileTypeUtils.isTypeMatched(clickedItem.getFileExtension(), this.selectTypes)) {
            clickedItem.setChecked(Boolean.TRUE);
            ++this.selectedCount;
        }
        this.fileProvider.refreshAdapter(this.adapter, null, 1);
    }
    @Override
    public List<FileBean> updateFileList(final String path) {
        // Set before the task runs, so getCurrentPath reports the new path while its entries are
        // still loading.
        this.currentPath = path;
        TaskQueue.getInstance().add(TaskQueue.wrap(new BackgroundTask() {
            @Override
            public void doInBackground() {
                // Fetching and sorting both run on the worker thread and reassign visibleItems
                // there.
                if (FileTypeUtils.isRootNode(path)) {
                    // 是根节点
                    visibleItems = rootProvider.fetchFileList(helper, rootPath, path, visibleItems, adapter, showTypes);
                    visibleItems = rootProvider.sortFileList(visibleItems, sortType, currentPath);
                } else {
                    //不是根节点
                    visibleItems = fileProvider.fetchFileList(helper, rootPath, path, visibleItems, adapter, showTypes);
                    visibleItems = fileProvider.sortFileList(visibleItems, sortType, currentPath);
                }
            }
        })).setCallback(new TaskCallback() {
            @Override
            public void onFinished(TaskHandle handle, TaskResult result) {
                if (FileTypeUtils.isRootNode(path)) {
                    // 是根节点
                    rootProvider.refreshAdapter(adapter, null, 1);
                } else {
                    //不是根节点
                    fileProvider.refreshAdapter(adapter, null, 1);
                }
            }
        }).start();
        // Returns whatever visibleItems holds at this point; the task assigns the reloaded list
        // separately.
        return this.visibleItems;
    }
    @Override
    public List<FileBean> getSelectedFiles() {
        // The provider gathers the checked entries of visibleItems into cachedItems.
        this.cachedItems = fileProvider.getSelectedFiles(visibleItems, this.cachedItems);
        return this.cachedItems;
    }
    @Override
    public List<FileBean> refreshFileList() {
        return this.updateFileList(this.currentPath);
    }
    @Override
    public String getCurrentPath() {
        return currentPath;
    }
}
