/*
 * Supplies the pages of a ViewPager carousel, one page for each PagerItem. Each page is inflated
 * from one layout. It shows a large slide image decoded from the item, plus a small image and a
 * button taken from the two resource arrays at the same index. The inflated view itself serves as
 * the page key, which is why destroyItem and isViewFromObject can work on it directly. Tapping a
 * page's button opens the instrument screen for that position, 0 through 4 in a fixed order.
 */
package com.dallaro.keyboard.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.av.smoothviewpager.utils.Smoolider_Utils;
import com.dallaro.keyboard.Activity.Drumpad_Activity;
import com.dallaro.keyboard.Activity.Guitar_Activity;
import com.dallaro.keyboard.Activity.Piano_Activity;
import com.dallaro.keyboard.Activity.Violin_Activity;
import com.dallaro.keyboard.Activity.Xylophone_Activity;
import com.dallaro.keyboard.PagerItem;
import com.dallaro.keyboard.R;

import java.util.List;

public class SliderAdapter extends PagerAdapter {
    private int[] buttonResIds;
    private Context context;
    /**
     * Holds the page most recently built by instantiateItem. This is not necessarily the page on
     * screen, since the pager builds neighbouring pages ahead.
     */
    private View currentView;
    private int[] imageResIds;
    private List<PagerItem> slides;

    /**
     * Both arrays are read by page index, so each needs at least as many entries as slides.
     */
    public SliderAdapter(List<PagerItem> slides, Context context, int[] imageResIds, int[] buttonResIds, Activity activity) {
        this.context = context;
        this.slides = slides;
        this.imageResIds = imageResIds;
        this.buttonResIds = buttonResIds;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this page, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count comes from slides alone, so the two arrays must cover every slide index.
        return this.slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated view itself as the page key.
        return view.equals(object);
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
        this.currentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_smoolider_pageview, container, false);
        PagerItem pagerItem = this.slides.get(position);
        ImageView smoothImageView = this.currentView.findViewById(R.id.img_slider);
        ImageView smallImageview = this.currentView.findViewById(R.id.img_main);
        ImageView button = this.currentView.findViewById(R.id.button);
        smallImageview.setImageResource(this.imageResIds[position]);
        button.setImageResource(this.buttonResIds[position]);
        // The slide image goes through the sampled decoder, with 800 and 650 as its size
        // arguments, instead of being set straight from the resource.
        smoothImageView.setImageBitmap(Smoolider_Utils.decodeSampledBitmapFromResource(this.context.getResources(), pagerItem.getImageRes(), 800, 650));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the page is built, and a returning page gets a fresh
                // view, so the capture stays in step with its slide. Example: the third page,
                // position 2, opens Guitar_Activity; positions above 4 do nothing.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(context, Piano_Activity.class);
                        // NEW_TASK lets startActivity work even when the stored context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    case 1:
                        Intent intent2 = new Intent(context, Xylophone_Activity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                        return;
                    case 2:
                        Intent intent3 = new Intent(context, Guitar_Activity.class);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent3);
                        return;
                    case 3:
                        Intent intent4 = new Intent(context, Violin_Activity.class);
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent4);
                        return;
                    case 4:
                        Intent intent5 = new Intent(context, Drumpad_Activity.class);
                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent5);
                        return;
                    default:
                        return;
                }
            }
        });
        // PagerAdapter expects instantiateItem to add the page to the container before returning
        // its key.
        container.addView(this.currentView);
        return this.currentView;
    }
}
