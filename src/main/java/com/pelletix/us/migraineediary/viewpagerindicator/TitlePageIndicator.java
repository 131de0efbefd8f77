/*
 * Follows a ViewPager. setViewPager reads the current item and adds a listener that updates
 * currentPage and redraws. onDraw then draws up to three titles from the pager's adapter: the
 * neighbours in gray at the edges and the current one in bold black in the middle. onMeasure sizes
 * the view to two lines of text. Nothing is drawn before setViewPager is called or while the
 * adapter is empty.
 */
package com.pelletix.us.migraineediary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows the titles of a ViewPager's pages: the current page's title in the middle, the previous and
 * next pages' titles at the left and right edges.
 */
public class TitlePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 15sp is converted to pixels with the display metrics, so the text follows the screen
        // density and the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPage = viewPager.getCurrentItem();
        // Only page selection updates currentPage; scroll offsets are not followed, so the titles
        // change at once rather than slide.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is twice the font spacing, for example 2 × 20 = 40 px when one line takes 20
        // px; resolveSize keeps an exact or at-most height given by the parent.
        int height = (int) (paint.getFontSpacing() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Ascent is negative, so (height − ascent − descent) / 2 is the baseline that centres the
        // glyphs vertically in the view.
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        // The side titles are inset from each edge by one text size.
        float padding = paint.getTextSize();
        if (currentPage > 0) {
            drawTitle(canvas, adapter.getPageTitle(currentPage - 1), padding, baseline, Paint.Align.LEFT, false);
        }
        drawTitle(canvas, adapter.getPageTitle(currentPage), getWidth() / 2f, baseline, Paint.Align.CENTER, true);
        // The next title is drawn only when a later page exists, just as the previous one needs
        // currentPage > 0.
        if (currentPage < adapter.getCount() - 1) {
            drawTitle(canvas, adapter.getPageTitle(currentPage + 1), getWidth() - padding, baseline, Paint.Align.RIGHT, false);
        }
    }

    private void drawTitle(Canvas canvas, CharSequence title, float x, float y, Paint.Align align, boolean current) {
        if (title == null) {
            return;
        }
        paint.setTextAlign(align);
        paint.setColor(current ? Color.BLACK : Color.GRAY);
        paint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        canvas.drawText(title, 0, title.length(), x, y, paint);
    }
}
