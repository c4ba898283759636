/*
 * Supplies one page per Category to a ViewPager through FragmentStatePagerAdapter. Each page is a
 * PictureListFragment built from the category id, and its tab title is the Russian or English name
 * depending on the current locale.
 */
package ig.pixelpaint.android.components.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ig.pixelpaint.android.components.utility.LocaleUtils;
import ig.pixelpaint.android.fragments.PictureListFragment;
import ig.pixelpaint.android.model.Category;

import java.util.List;

public class CategoryFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * The list reference is stored, not copied, so edits to the caller's list change getCount and
     * titles.
     */
    private final List<Category> mCategories;

    public CategoryFragmentAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        mCategories = categories;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return LocaleUtils.isRuLocale() ? mCategories.get(position).getRuName() : mCategories.get(position).getEnName();
    }

    @Override
    public Fragment getItem(int i) {
        // Called only when the pager needs a fragment; the state adapter may destroy it and call
        // this again later for the same position.
        return PictureListFragment.newInstance(mCategories.get(i).getId());
    }
}
