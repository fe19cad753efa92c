/*
 * Serves a fixed list of prebuilt views as pager pages, each titled by the string at the same
 * index. Each page view is itself the key object, so isViewFromObject compares by identity.
 * Destroying a page only detaches it from the container and keeps it in the list to be added
 * again. The titles list must have at least as many entries as views.
 */
package com.free.ringtone.maker.mp3.cutter.record.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    public final ArrayList<View> views;
    public final ArrayList<String> titles;

    public ViewPagerAdapter(@NonNull ArrayList<View> views, @NonNull ArrayList<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
