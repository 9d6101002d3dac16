package tools;

import android.content.res.Resources;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.entity.LakeFilter;
import com.ixviria.android.videoclip.models.entity.SecondaryMenu;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the filter strip: titled by SpecialEffectGroupNames, their children taken in
 * order from SpecialEffectNames (so a child's group start plus its index is its FilterType).
 */
public class FilterProvider {
    /** Children per group; the groups start at 0, 1, 8, 17, 20 and 25. */
    public static final int[] GROUP_SIZES = {1, 7, 9, 3, 5, 10};

    public static List<LakeFilter> getFilters() {
        Resources res = IxviriaVideoClip.getAppContext().getResources();
        String[] titles = res.getStringArray(R.array.SpecialEffectGroupNames);
        String[] names = res.getStringArray(R.array.SpecialEffectNames);
        List<LakeFilter> groups = new ArrayList<>();
        int start = 0;
        for (int g = 0; g < GROUP_SIZES.length; g++) {
            List<SecondaryMenu> items = new ArrayList<>();
            for (int i = start; i < start + GROUP_SIZES[g]; i++) {
                items.add(new SecondaryMenu(names[i]));
            }
            groups.add(new LakeFilter(titles[g], items));
            start += GROUP_SIZES[g];
        }
        return groups;
    }
}
