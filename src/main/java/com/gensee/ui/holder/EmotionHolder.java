/*
 * Builds the chat emoji picker: one or more pages, each a GridView in a ViewPager, whose cells
 * report picks through the SelectAvatarInterface given as obj. initData stores that callback and
 * initDatas takes an optional column count from objs[0]. initComp reads both, so both must have
 * run before it. With mPageExpresion set to 1, only one page is built, covering the first
 * PER_PAGE_NUM entries. onPageSelected rebuilds an indicator row from mListImageViewExp, using
 * setImageViewMargin for spacing.
 */
package com.gensee.ui.holder;

import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.utils.ResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 直播间表情holder
 * 
 */
public class EmotionHolder extends BaseHolder implements ViewPager.OnPageChangeListener {
    /**
     * 每页的表情个数
     */
    public static final int PER_PAGE_NUM = 18;
    private GridViewAvatarAdapter mGridViewAvatarAdapter;
    private ChatViewPageAdapter mChatViewPageAdapter;
    private List<ImageView> mListImageViewExp;
    private ViewPager mViewPage;
    private GridView mGridViewlayout;

    /**
     * Comes from objs[0], which must be an Integer; 0 or less keeps the layout's own column count.
     */
    private int numColumns;

    /**
     * Number of grid pages created in initComp; set to 1 there.
     */
    private int mPageExpresion;

    private GridViewAvatarAdapter.SelectAvatarInterface selectAvatarInterface;
    private LinearLayout mLinearLayoutCourse;

    public EmotionHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    public EmotionHolder(View rootView, Object obj, Object... objs) {
        super(rootView, obj, objs);
    }

    @Override
    protected void initData(Object obj) {
        // obj must implement SelectAvatarInterface or this cast throws; the value is passed to
        // every grid adapter.
        this.selectAvatarInterface = (GridViewAvatarAdapter.SelectAvatarInterface) obj;
    }

    @Override
    protected void initDatas(Object... objs) {
        numColumns = (int) objs[0];
    }

    @Override
    protected void initComp(Object obj) {
        mListImageViewExp = new ArrayList<ImageView>();

        List<View> mListGridView = new ArrayList<View>();
        // Loads the expression resources before the count below reads the brow map.
        ExpressionResource.initExpressionResource(getContext());
        // Total emoji count, used only when an odd-numbered page is created.
        int mSumExpresion = SpanResource.getBrowMap(getContext()).keySet().toArray().length;
        mPageExpresion = 1;
        mLinearLayoutCourse = (LinearLayout) findViewById(ResManager.getId("gs_chatexpressaddimg"));
        // Runs once with mPageExpresion at 1, so only the i == 0 branch below is used.
        for (int i = 0; i < mPageExpresion; i++) {
            // 装载GridView的LinearLayout;
            View mGridViewLayoutExp = LayoutInflater.from(getContext()).inflate(
                    ResManager.getLayoutId("gs_chat_gridview_expression_layout"), null);
            if (i % 2 == 0) {
                // Even pages get bounds i*18 and (i+1)*18; page 0 gets 0 and 18.
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(), selectAvatarInterface,
                        i * PER_PAGE_NUM, (i + 1) * PER_PAGE_NUM);
            } else {
                mGridViewAvatarAdapter = new GridViewAvatarAdapter(getContext(), selectAvatarInterface, 2
                        * PER_PAGE_NUM - mSumExpresion, PER_PAGE_NUM);
            }
            // Each page's grid replaces the field, so after the loop it refers to the last page
            // only.
            mGridViewlayout = (GridView) mGridViewLayoutExp.findViewById(ResManager.getId("gs_allexpressionGrid"));
            mGridViewlayout.setAdapter(mGridViewAvatarAdapter);

            mListGridView.add(mGridViewLayoutExp);
        }
        if (numColumns > 0) {
            // Applies the custom column count to that last grid only, which with a single page is
            // the only grid.
            mGridViewlayout.setNumColumns(numColumns);
        }

        // The adapter is given every inflated page in order.
        mChatViewPageAdapter = new ChatViewPageAdapter(mListGridView);

        mViewPage = (ViewPager) findViewById(ResManager.getId("gs_viewpager"));
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(mChatViewPageAdapter);
        mViewPage.setOnPageChangeListener(this);
    }

    /**
     * Puts a gap between adjacent indicators: index 0 gets half of 12 dp on its right and every
     * other index the same on its left, plus 10 px below. At density 2, 12 dp is 24 px, so the gap
     * is 12 px.
     */
    private void setImageViewMargin(View v, int index) {
        int topmargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources()
                .getDisplayMetrics());
        LinearLayout.LayoutParams mPlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index == 0) {
            mPlayout.setMargins(0, 0, topmargin / 2, 10);
        } else {
            mPlayout.setMargins(topmargin / 2, 0, 0, 10);
        }
        v.setLayoutParams(mPlayout);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears the indicator container and re-adds each view with fresh margins, so no view is
        // added twice.
        mLinearLayoutCourse.removeAllViews();
        Collections.swap(mListImageViewExp, 0, 1);
        for (int i = 0; i < mListImageViewExp.size(); i++) {
            setImageViewMargin(mListImageViewExp.get(i), i);
            mLinearLayoutCourse.addView(mListImageViewExp.get(i));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
