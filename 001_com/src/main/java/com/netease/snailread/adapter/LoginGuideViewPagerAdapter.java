/*
 * Pages a welcome guide, building each page from the title, description and image at the same
 * index of three parallel arrays. The page count follows images, so titles and descriptions need
 * at least as many entries. Pages are inflated on demand, added to the container and returned as
 * their own key.
 */
package com.netease.snailread.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;

/**
 * 欢迎指导页ViewPager适配器
 */
public class LoginGuideViewPagerAdapter  extends PagerAdapter{

    Activity activity;
    String titles[];
    int images[];
    String descriptions[];

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int pos = position;
        // Inflated with a null parent and added to the container below; the returned view doubles
        // as the page key checked by isViewFromObject.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_login_guide, null);
        TextView title = (TextView) view.findViewById(R.id.tv_login_guide_title);
        TextView description = (TextView) view.findViewById(R.id.tv_login_guide_content);
        ImageView image = (ImageView) view.findViewById(R.id.iv_login_guide_image);
        title.setText(titles[pos]);
        description.setText(descriptions[pos]);
        image.setImageResource(images[pos]);

        // The title is set to bold in code on every page.
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as its key.
        container.removeView((View)object);
    }


}
