package com.dalnolin.linktodo._main.write_todo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dalnolin.linktodo._main.write_todo.WriteToDoActivity;
import com.dalnolin.linktodo._main.write_todo.fragment.TagListFragment;
import com.dalnolin.linktodo._main.write_todo.fragment.TitleFragment;
import com.dalnolin.linktodo._main.write_todo.fragment.UrlFragment;

import java.util.HashMap;

public class WriteTodoPagerAdapter extends FragmentPagerAdapter {
    Context mContext;
    ViewPager mPager;
    /**
     * Position-to-fragment cache, sized to the page count.
     */
    HashMap<Integer, Fragment> mFragments;

    public WriteTodoPagerAdapter(Context context, FragmentManager fm, ViewPager pager) {
        super(fm);
        mContext = context;
        mPager = pager;

        mFragments = new HashMap<Integer, Fragment>(WriteToDoActivity.FRAGMENT_SIZE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        if (mFragments != null) {
            // Removing the entry makes the next getItem for this position create a new fragment.
            mFragments.remove(position);
        }
    }

    @Override
    public int getCount() {
        return WriteToDoActivity.FRAGMENT_SIZE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = mFragments.get(position);
        if (f == null) {
            // A position that matches no step leaves f null, and that null is stored and returned.
            switch (position) {
                case WriteToDoActivity.STEP_1:
                    f = UrlFragment.newInstance(position);
                    break;
                case WriteToDoActivity.STEP_2:
                    f = TitleFragment.newInstance(position);
                    break;
                case WriteToDoActivity.STEP_3:
                    f = TagListFragment.newInstance(position);
                    break;
            }
            mFragments.put(position, f);
        }
        return mFragments.get(position);
    }
}
