package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header and footer rows that span the full width whatever the column count.
 * Headers and footers must be added before setAdapter. The adapter is then wrapped: each header
 * or footer takes a whole row (its cell is widened to the grid's width and the rest of the row is
 * filled with blank cells), and the last row of items is filled up so footers start on a new
 * row.
 */
public class HeaderGridView extends GridView {

	private static class FixedViewInfo {
		ViewGroup container;
		Object data;
		boolean isSelectable;
	}

	private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
	private ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		mHeaderViewInfos.add(createInfo(v, data, isSelectable));
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooterViewInfos.add(createInfo(v, data, isSelectable));
	}

	private FixedViewInfo createInfo(View v, Object data, boolean isSelectable) {
		FixedViewInfo info = new FixedViewInfo();
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		info.container = container;
		info.data = data;
		info.isSelectable = isSelectable;
		return info;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter != null && (mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0)) {
			super.setAdapter(new FixedViewsAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the column count is only known after measuring.
		if (getAdapter() instanceof FixedViewsAdapter) {
			((FixedViewsAdapter) getAdapter()).setNumColumns(columns());
		}
	}

	private int columns() {
		int num = getNumColumns();
		return num < 1 ? 1 : num;
	}

	/**
	 * Holds a header or footer and measures it across the grid's whole width instead of one
	 * column.
	 */
	private class FullWidthLayout extends FrameLayout {
		public FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth()
					- HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			// The blank cells of this row take their height from this view, so they measure again.
			for (int i = HeaderGridView.this.indexOfChild(this) + 1; i > 0 && i < HeaderGridView.this.getChildCount()
					&& HeaderGridView.this.getChildAt(i) instanceof FillerView; i++) {
				HeaderGridView.this.getChildAt(i).forceLayout();
			}
		}
	}

	/**
	 * A blank cell as tall as the cell before it in its row, so the next row starts below the
	 * whole row.
	 */
	private class FillerView extends View {
		public FillerView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			int index = HeaderGridView.this.indexOfChild(this);
			if (index > 0) {
				height = HeaderGridView.this.getChildAt(index - 1).getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * Positions: header rows, the wrapped items, blank cells up to the end of the last item row,
	 * then footer rows. Each header or footer row is the fixed view followed by
	 * (columns - 1) blank cells.
	 */
	private class FixedViewsAdapter extends android.widget.BaseAdapter {

		private final ListAdapter mAdapter;
		private int mNumColumns = 1;

		FixedViewsAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mNumColumns = columns();
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		void setNumColumns(int numColumns) {
			if (numColumns != mNumColumns) {
				mNumColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		private int headerCells() {
			return mHeaderViewInfos.size() * mNumColumns;
		}

		private int itemCells() {
			int count = mAdapter.getCount();
			int rest = count % mNumColumns;
			return rest == 0 ? count : count + mNumColumns - rest;
		}

		@Override
		public int getCount() {
			return headerCells() + itemCells() + mFooterViewInfos.size() * mNumColumns;
		}

		/**
		 * The header or footer whose row holds this position, or null for an item or an item
		 * filler cell.
		 */
		private FixedViewInfo fixedInfo(int position) {
			if (position < headerCells()) {
				return mHeaderViewInfos.get(position / mNumColumns);
			}
			int footerPos = position - headerCells() - itemCells();
			if (footerPos >= 0) {
				return mFooterViewInfos.get(footerPos / mNumColumns);
			}
			return null;
		}

		/**
		 * Index in the wrapped adapter, or -1 when the position is not one of its items.
		 */
		private int itemIndex(int position) {
			int index = position - headerCells();
			return index >= 0 && index < mAdapter.getCount() ? index : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int index = itemIndex(position);
			if (index >= 0) {
				return mAdapter.isEnabled(index);
			}
			FixedViewInfo info = fixedInfo(position);
			if (info != null) {
				int offset = position < headerCells() ? position : position - headerCells() - itemCells();
				return offset % mNumColumns == 0 && info.isSelectable;
			}
			return false;
		}

		@Override
		public Object getItem(int position) {
			int index = itemIndex(position);
			if (index >= 0) {
				return mAdapter.getItem(index);
			}
			FixedViewInfo info = fixedInfo(position);
			return info == null ? null : info.data;
		}

		@Override
		public long getItemId(int position) {
			int index = itemIndex(position);
			return index >= 0 ? mAdapter.getItemId(index) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			int index = itemIndex(position);
			if (index >= 0) {
				return mAdapter.getItemViewType(index);
			}
			// Never recycled, so a header never comes back as an item view.
			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int index = itemIndex(position);
			if (index >= 0) {
				return mAdapter.getView(index, convertView, parent);
			}
			FixedViewInfo info = fixedInfo(position);
			if (info != null) {
				int offset = position < headerCells() ? position : position - headerCells() - itemCells();
				if (offset % mNumColumns == 0) {
					return info.container;
				}
			}
			return new FillerView(parent.getContext());
		}
	}
}
