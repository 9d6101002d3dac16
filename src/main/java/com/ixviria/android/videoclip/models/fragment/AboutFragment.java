/*
 * Builds the About screen as a fragment. onCreateView reads the app's version name and passes it
 * to AboutPageBuilder together with a description, three links and a contact line. It returns the
 * built view after aligning its description text to the start edge.
 */
package com.ixviria.android.videoclip.models.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixviria.videoclip.R;

import about.AboutItem;
import about.AboutPageBuilder;
import common.VersionUtils;

/**
 * "关于"界面
 */
public class AboutFragment extends Fragment {

    public String versionInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Declares that this fragment takes part in the host's options menu, although this class
        // adds no menu items of its own.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Joins the version label and the version name with one space. The result becomes the
            // title of the first item added below.
            versionInfo = getString(R.string.version) + " " + VersionUtils.getVersionName(getActivity());
        } catch (Exception e) {
            // If the lookup fails, versionInfo keeps its earlier value (null on first creation),
            // and the page is still built.
            e.printStackTrace();
        }
        AboutPageBuilder builder = new AboutPageBuilder(getActivity());
        builder.setRtl(false).enableDarkMode(false).setImage(R.drawable.ic_ixviria_log)
                .setDescription("青禾剪辑是一款界面简洁、功能丰富、设计新颖的剪辑工具，青禾剪辑支持视频截取、视频变速、视频倒放、添加音乐、视频转GIF，支持对视频的亮度、曝光度、对比度、饱和度调节，支持添加二分、四分、六分、水面倒影、破镜、方格马赛克、三角形模糊、交叉影线、字符画、粒子飘移等多种特效。")
                .addItem(new AboutItem().setTitle(versionInfo))
                .addLink("https://docs.example/update-log", getResources().getString(R.string.new_version)).addLink("https://docs.example/privacy", getResources().getString(R.string.privacy)).addLink("https://social.example/u/videoclip", "微博")
                .addItem(new AboutItem().setTitle("QQ交流群 123456789"));
        // The built view must contain a TextView with id description, or the cast and setGravity
        // call on the next line fail. START aligns the long description to the reading start edge.
        View view = builder.create();
        ((TextView) view.findViewById(R.id.description)).setGravity(Gravity.START);

        return view;
    }
}
