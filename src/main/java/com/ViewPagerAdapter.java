/*
 * Pages through a fixed list of prebuilt views, with each page keyed by the view object itself.
 * Titles come from a parallel list, which must be at least as long as the view list.
 */
package com;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private ArrayList<String> titles;

    public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup group, int i, Object object) {
        group.removeView(views.get(i));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup group, int i) {
        // Adds the view to the pager and returns it as the key that isViewFromObject compares by
        // identity.
        group.addView(views.get(i));
        return views.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
