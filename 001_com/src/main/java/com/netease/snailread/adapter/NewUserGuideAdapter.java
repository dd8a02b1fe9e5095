/*
 * Pages a new-user guide, one page per image resource, inflating each page on demand and using the
 * view itself as the page key.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.snailread.R;

public class NewUserGuideAdapter extends PagerAdapter {

    private Context context;
    private int[] images;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, then added to the container below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_new_user_guide, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_guide_image);
        image.setImageResource(images[position]);

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // A null images array yields zero pages.
        return images == null ? 0 : images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
