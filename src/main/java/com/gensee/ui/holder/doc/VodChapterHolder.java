/*
 * Shows a playback chapter list built from document pages and keeps one row highlighted as the
 * current chapter. The player calls onVodChapterData with documents; updateChapter flattens every
 * page into a ChapterInfo, sorts the list in place and copies it into the adapter, so list indices
 * and adapter rows line up. A row click reports the chapter's timestamp back to the player.
 * onVodChapterPosition maps a reported timestamp back to a row. Both callbacks go through post
 * before touching views, and initComp must run first because it creates the list, adapter and
 * layouts they use.
 */
package com.gensee.ui.holder.doc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.VodPlayerImp;
import com.gensee.dezhou.R;
import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.view.xlistview.XListView;
import com.gensee.utils.GenseeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VodChapterHolder extends BaseHolder implements VodPlayerImp.OnVodChapterListener
{
	public interface IVodChapter
	{
		void selectVodChapter(int timeStamp);
	}

	/**
	 * Set only when initComp gets a non-null value; while null, row clicks do nothing.
	 */
	private VodPlayerImp mVodPlayerImp;
	/**
	 * Sorted in place by notifyChapterList, so index i here is adapter row i; the click handler
	 * and onVodChapterPosition both rely on that.
	 */
	private List<ChapterInfo> chapterList;
	private ChapterListAdapter chapterListAdapter;

	private XListView lvChapterList;
	private LinearLayout lyChapterTitle;
	private LinearLayout lyChapterNo;
	private LinearLayout lyChapterList;

	public VodChapterHolder(View rootView, Object value)
	{
		super(rootView, value);
	}

	@Override
	protected void initData(Object value)
	{
	}

	@Override
	protected void initComp(Object value)
	{
		chapterList = new ArrayList<ChapterInfo>();
		chapterListAdapter = new ChapterListAdapter();
		if (value != null)
		{
			mVodPlayerImp = (VodPlayerImp) value;
		}
		// Pull-to-load and pull-to-refresh are turned off, so the XListView acts as a plain list
		// apart from its header row.
		lvChapterList = (XListView) findViewById(R.id.vod_chapter_xlv);
		lvChapterList.setPullLoadEnable(false);
		lvChapterList.setPullRefreshEnable(false);
		lvChapterList.setHeaderDividersEnabled(false);
		lvChapterList.setFooterDividersEnabled(false);
		lvChapterList.setAdapter(chapterListAdapter);

		lyChapterTitle = (LinearLayout) findViewById(R.id.chapter_title_ly);
		lvChapterList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mVodPlayerImp != null)
				{
					// 列表带有头部视图，位置需减一
					int nPosition = position - 1;
					// Clamping to 0 means a tap on the header row selects the first chapter.
					if (nPosition < 0)
						nPosition = 0;
					setSelectedPosition(nPosition);
					mVodPlayerImp.selectVodChapter(chapterList.get(nPosition).getPageTimeStamp());
				}
			}
		});
		lyChapterNo = (LinearLayout) findViewById(R.id.chapter_no_ly);
		// Starts on the "no chapter" panel; onVodChapterData switches to the list only once
		// non-empty data arrives.
		lyChapterNo.setVisibility(View.VISIBLE);
		lyChapterList = (LinearLayout) findViewById(R.id.chapt_list_ly);
		lyChapterList.setVisibility(View.GONE);
	}

	/**
	 * Highlights the row, redraws the list and scrolls to that row.
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		if (chapterListAdapter != null)
		{
			chapterListAdapter.setSelectedPosition(selectedPosition);
			chapterListAdapter.notifyDataSetChanged();
			lvChapterList.setSelection(selectedPosition);
		}
	}

	/**
	 * Always called with chapterList itself, so the sort reorders the holder's own list, which
	 * keeps the holder's indices the same as the adapter's.
	 */
	public void notifyChapterList(List<ChapterInfo> pageList)
	{
		if (pageList.size() > 0 && lyChapterTitle.getVisibility() != View.VISIBLE)
		{
			lyChapterTitle.setVisibility(View.VISIBLE);
		}
		if (chapterListAdapter != null)
		{
			Collections.sort(pageList);
			chapterListAdapter.notifyData(pageList);
			// -1 matches no row, so a freshly loaded list shows no highlight until a position or a
			// click arrives.
			chapterListAdapter.setSelectedPosition(-1);
			chapterListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public void onVodChapterData(final List<DocInfo> docs)
	{
		post(new Runnable()
		{

			@Override
			public void run()
			{
				// A null or empty list leaves the panels as they were but still goes to
				// updateChapter, which clears the rows.
				if (null != docs && docs.size() > 0)
				{
					lyChapterNo.setVisibility(View.GONE);
					lyChapterList.setVisibility(View.VISIBLE);
				}
				updateChapter(docs);
			}
		});
	}

	@Override
	public void onVodChapterPosition(final int nCurPosition)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// A linear scan that takes the first chapter whose timestamp exactly equals the
				// reported value; with no match the current highlight stays.
				int nSize = chapterList.size();
				for (int i = 0; i < nSize; i++)
				{
					ChapterInfo chapterInfo = chapterList.get(i);
					if (chapterInfo.getPageTimeStamp() == nCurPosition)
					{
						setSelectedPosition(i);
						break;
					}
				}
			}
		});

	}

	/**
	 * 更新章节信息
	 */
	private void updateChapter(List<DocInfo> docInfoList)
	{
		// Produces one entry per page, and each entry repeats its document's id, name, page count
		// and type; documents with null or empty pages add nothing.
		chapterList.clear();
		if (null != docInfoList)
		{
			for (DocInfo docInfo : docInfoList)
			{
				List<PageInfo> pageInfoList = docInfo.getPages();
				if (null != pageInfoList && pageInfoList.size() > 0)
				{
					for (PageInfo pageInfo : pageInfoList)
					{
						ChapterInfo chapterInfo = new ChapterInfo();
						chapterInfo.setDocId(docInfo.getDocId());
						chapterInfo.setDocName(docInfo.getDocName());
						chapterInfo.setDocPageNum(docInfo.getPageNum());
						chapterInfo.setDocType(docInfo.getType());
						chapterInfo.setPageTimeStamp(pageInfo.getTimeStamp());
						chapterInfo.setPageTitle(pageInfo.getTitle());
						chapterList.add(chapterInfo);
					}
				}
			}
		}
		notifyChapterList(chapterList);
	}

	/**
	 * 章节列表适配器
	 */
	private class ChapterListAdapter extends BaseAdapter
	{
		/**
		 * Starts at 0, so the first row is highlighted until notifyChapterList resets it to -1.
		 */
		private int selectedPosition = 0; // 当前位置
		private List<ChapterInfo> pageList;

		public ChapterListAdapter()
		{
			pageList = new ArrayList<ChapterInfo>();
		}

		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		/**
		 * Copies the entries into the adapter's own list, so clearing the caller's list later does
		 * not empty the adapter.
		 */
		public void notifyData(List<ChapterInfo> pageList)
		{
			this.pageList.clear();
			this.pageList.addAll(pageList);
		}

		@Override
		public int getCount()
		{
			return pageList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return pageList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(GenseeUtils.getActivityFromView(parent)).inflate(R.layout.chapter_item_ly, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.init((ChapterInfo) getItem(position), position);
			return convertView;
		}

		private class ViewHolder
		{
			private TextView tvChapterIndex;
			private TextView tvChapterTitle;
			private TextView tvChapterTime;
			private LinearLayout lyChapter;

			private String getChapterTime(long time)
			{
				// Turns milliseconds into hh:mm:ss; for example, 3725000 gives 3725000/3600000 =
				// 1, 125000/60000 = 2 and 5000/1000 = 5, which is "01:02:05".
				return String.format("%02d", time / 3600000) + ":" + String.format("%02d", time % 3600000 / 60000) + ":" + String.format("%02d", time % 3600000 % 60000 / 1000);
			}

			public ViewHolder(View view)
			{
				tvChapterIndex = (TextView) view.findViewById(R.id.chapter_index);
				tvChapterTitle = (TextView) view.findViewById(R.id.chapter_title);
				tvChapterTime = (TextView) view.findViewById(R.id.chapter_time);
				lyChapter = (LinearLayout) view.findViewById(R.id.chapter_ly);
			}

			public void init(ChapterInfo chapterInfo, int position)
			{
				// Rows are numbered from 1 in the order of the sorted list.
				tvChapterIndex.setText("" + (position + 1));
				tvChapterTime.setText(getChapterTime(chapterInfo.getPageTimeStamp()));
				tvChapterTitle.setText(chapterInfo.getPageTitle());
				// Default colours are set every time because recycled views may still carry the
				// highlight colour from another row.
				tvChapterIndex.setTextColor(getContext().getResources().getColor(R.color.chapter_color));
				tvChapterTitle.setTextColor(getContext().getResources().getColor(R.color.chapter_color));
				tvChapterTime.setTextColor(getContext().getResources().getColor(R.color.chapter_time_default));
				if (ChapterListAdapter.this.selectedPosition == position)
				{
					tvChapterIndex.setTextColor(getContext().getResources().getColor(R.color.chapter_cur_color));
					tvChapterTitle.setTextColor(getContext().getResources().getColor(R.color.chapter_cur_color));
					tvChapterTime.setTextColor(getContext().getResources().getColor(R.color.chapter_cur_color));
				}
			}
		}
	}
}
