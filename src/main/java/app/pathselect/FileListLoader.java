/*
 * Fills a reusable list of file beans from one directory's entries. Directories are always kept,
 * and when showTypes is non-empty only files whose extension it contains are kept. Beans after the
 * list's first item are overwritten in order, extra entries get new beans appended, and leftover
 * old beans are cut off. This refreshes the adapter's data without reallocating every bean.
 */
package app.pathselect;

import androidx.fragment.app.Fragment;

import com.blankj.molihuan.utilcode.util.FileUtils;

import java.io.File;
import java.util.List;

import adapter.FileListAdapter;
import bean.FileBean;
import loader.BaseFileLoader;
import utils.FileTypeUtils;

/**
 * 文件列表加载器
 */
public class FileListLoader extends BaseFileLoader {

    @Override
    public List<FileBean> collectFiles(Fragment fragment, String key, String path, List<FileBean> fileBeans, FileListAdapter fileListAdapter, List<String> showTypes) {
        fileBeans = this.resetFileList(path, fileBeans);
        //第一项不参与复用
        int oldFilesSize = fileBeans.size() - 1;
        File pathFile = FileUtils.getFileByPath(path);
        if (pathFile == null) return fileBeans;//路径不存在，直接返回列表
        File[] files = pathFile.listFiles();
        int pos = 0;//有效位置
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String extension = FileUtils.getFileExtension(files[i]);
                if (showTypes != null && showTypes.size() != 0 && !showTypes.contains(extension) && !files[i].isDirectory()) {
                    //不符合后缀的过滤掉，文件夹除外
                    continue;
                }
                // With oldFilesSize 3 and five kept entries, pos 0 to 2 overwrite indexes 1 to 3,
                // and pos 3 and 4 get new beans that the check below appends.
                FileBean fileBean = pos < oldFilesSize ? fileBeans.get(pos + 1) : new FileBean();//直接创建或使用旧的
                fileBean.setPath(files[i].getAbsolutePath()).setName(files[i].getName()).setDir(files[i].isDirectory()).setExtension(extension)
                        .setPrimaryType(FileTypeUtils.getTypeInfo(files[i])[0]).setSecondaryType(FileTypeUtils.getTypeInfo(files[i])[1]).setChecked(false).setBoxVisible(false)
                        .setModifyTime(files[i].lastModified()).setSize(files[i].length()).setDescription(FileTypeUtils.describe(files[i])).setMarked(false).setResolvedType(typeResolver.resolve(files[i].isDirectory(), extension, fileBean));
                if (pos >= oldFilesSize) fileBeans.add(fileBean);//新建的需要加入列表
                pos++;
            }
        }
        // Beans beyond the kept files are left from a longer previous listing and are removed.
        if (pos < oldFilesSize) fileBeans.subList(pos + 1, oldFilesSize + 1).clear();
        return fileBeans;
    }
}
