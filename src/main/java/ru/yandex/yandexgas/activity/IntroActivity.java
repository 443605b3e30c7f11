/*
 * Presents the intro as swipeable pages, each an image above a text taken from the same index of
 * two parallel arrays, and closes on continue. Pages are inflated when the pager asks for them and
 * removed when it lets them go.
 */
package ru.yandex.yandexgas.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.yandex.yandexgas.R;

/**
 * Shown once on the first launch: the intro pages in a pager; continue closes it.
 */
public class IntroActivity extends BaseActivity {

    /**
     * Position i uses IMAGES[i] and TEXTS[i]; getCount reads only IMAGES, so TEXTS must be at
     * least as long.
     */
    private static final int[] IMAGES = {R.drawable.intro_first, R.drawable.intro_second, R.drawable.intro_third};
    private static final int[] TEXTS = {R.string.intro_first, R.string.intro_second, R.string.intro_third};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity tells whether a view
                // belongs to a key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false and then added by hand, so the page is both
                // placed in the container and returned as its key.
                View page = getLayoutInflater().inflate(R.layout.item_intro, container, false);
                ((ImageView) page.findViewById(R.id.item_image)).setImageResource(IMAGES[position]);
                ((TextView) page.findViewById(R.id.item_text)).setText(TEXTS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
