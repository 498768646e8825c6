/*
 * Holds the document view used during playback and the floating button bar over it
 * (VodDocVdBarHolder). Full-screen, float-button and visibility requests are passed to that bar or
 * to the inherited docViewGx and listener. Events go up to the listener with the code 2, which
 * both listener calls in this class use. The "no document" tip is hidden once the player reports a
 * page size.
 */
package com.gensee.ui.holder.doc;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.VodPlayerImp;
import com.gensee.dezhou.R;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.vdbar.vod.VodDocVdBarHolder;
import com.gensee.view.GSDocViewGx;

public class VodDocHolder extends AbstractDocHolder implements VodDocVdBarHolder.OnVodVdBarListener, VodPlayerImp.OnVodDocListener
{
	private VodDocVdBarHolder mVodDocVdBarHolder;
	private View rlNoDocTip;
	public VodDocHolder(View rootView, Object value)
	{
		super(rootView, value);
	}

	@Override
	protected void initData(Object value)
	{
	}

	/**
	 * The first page-size report hides the "no document" tip; it is posted before it changes the
	 * view.
	 */
	@Override
	public void onVodDocPageSize(int position, int widht, int height)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				rlNoDocTip.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initComp(Object value)
	{
		// The parent setup must run first; after it, the doc view and bar holder are looked up,
		// and the other methods expect both to be non-null.
		super.initComp(value);
		docViewGx = (GSDocViewGx) findViewById(R.id.docView);
		mVodDocVdBarHolder = new VodDocVdBarHolder(findViewById(R.id.rightRl), null);
		mVodDocVdBarHolder.setOnVodVdBarListener(this);

		rlNoDocTip = findViewById(R.id.relDef);
	}

	@Override
	public void onSwitchToFullScreen()
	{
		if (listener != null)
		{
			listener.onSwitchToFull(2);
		}
	}

	/**
	 * 切换全屏
	 */
	@Override
	public void showFullScreen()
	{
		// Fills the parent, then picks the doc view's fit from the current orientation: width-fit
		// aligned top in portrait, height-fit aligned left in landscape.
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			showPortraitDocFullScreen();
		} else
		{
			showLandScapeDocFullScreen();
		}
	}

	/**
	 * 竖屏全屏
	 */
	@Override
	public void showPortraitDocFullScreen()
	{
		// In full screen the bar's full-screen button is marked selected and hidden;
		// showPortraitDocNorScreen below reverses both.
		docViewGx.showAdaptViewWidthAlignTop();

		mVodDocVdBarHolder.setImageFullScreenSelect(true);
		mVodDocVdBarHolder.setImageFullScreenVisibility(false);
	}

	/**
	 * 横屏全屏
	 */
	@Override
	public void showLandScapeDocFullScreen()
	{
		docViewGx.showAdaptViewHeightAlignLeft();

		mVodDocVdBarHolder.setImageFullScreenSelect(true);
		mVodDocVdBarHolder.setImageFullScreenVisibility(false);
	}

	/**
	 * 退出全屏
	 */
	@Override
	public void showPortraitDocNorScreen()
	{
		docViewGx.showAdaptViewWidthAlignTop();

		mVodDocVdBarHolder.setImageFullScreenSelect(false);
		mVodDocVdBarHolder.setImageFullScreenVisibility(true);
	}

	/**
	 * 隐藏悬浮按钮
	 */
	@Override
	public void dismisssFloatBtns()
	{
		mVodDocVdBarHolder.dismisssFloatBtns();
	}

	/**
	 * 延迟隐藏悬浮按钮
	 */
	@Override
	public void delayDismissFloatBtns()
	{
		mVodDocVdBarHolder.delayDismissFloatBtns();
	}

	@Override
	public void show(boolean isShow){
		// The doc view's visibility is set before the parent handles its own show logic.
		docViewGx.setVisibility(isShow?View.VISIBLE:View.GONE);
		super.show(isShow);
	}

	/**
	 * Casts the context to VodActivity, so this holder must be hosted by that activity or the cast
	 * throws.
	 */
	@Override
	public void dismissVideoFloatButtons()
	{
		((VodActivity) getContext()).dismissVideoFloatButtons();
	}

	@Override
	public boolean onSingleClicked(IGSDocView docView)
	{
		// Shows the floating buttons first, then returns whatever the parent decides about
		// consuming the click.
		mVodDocVdBarHolder.showFloatBtns();
		return super.onSingleClicked(docView);
	}

	/**
	 * 继续显示按钮
	 */
	@Override
	public void continueShowBtn()
	{
		mVodDocVdBarHolder.continueShowBtn();
	}

	/**
	 * 隐藏自身按钮
	 */
	@Override
	public void dismissOwnBtn()
	{
		mVodDocVdBarHolder.dismissOwnBtn();
	}

	@Override
	public void onShowFloatTitle(int visibility)
	{
		if(listener != null)
			listener.onFloatBtnShow(2, visibility);
	}
}
