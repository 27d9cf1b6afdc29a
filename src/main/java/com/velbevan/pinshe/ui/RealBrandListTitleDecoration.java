/*
 * Draws sticky alphabetical section titles into a RecyclerView whose adapter is a
 * RealBrandAdapter. getItemOffsets and onDraw both ask titleAttachView whether an item starts a
 * new sort-letter group, so the space reserved and the drawing always agree: group starts get a
 * mItemHeight title band above them, other items get a mDivideHeight gap with a divider.
 * onDrawOver then paints a pinned title for the top child and pushes it up as the next group's
 * band arrives. Adapter positions include mHeaderNum header rows, which is subtracted wherever
 * mDataList is indexed.
 */
package com.velbevan.pinshe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.adapter.RealBrandAdapter;

public class RealBrandListTitleDecoration extends RecyclerView.ItemDecoration {
	private int mItemHeight;
	private int mTextPadding;
	private int mTextSize;
	private int mTextColor;
	private int mBackgroundColor;
	private Paint mBackgroundPaint;
	private int mDivideHeight;
	private int mDivideColor;
	private Paint mDividePaint;
	private TextPaint mTitleTextPaint;
	private int mItem;

	public RealBrandListTitleDecoration(Context context) {
		// Sizes are converted from dp or sp to pixels and truncated by the int cast; at density 3,
		// 24dp gives a 72px band and 16dp a 48px text inset.
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context
				.getResources().getDisplayMetrics());
		mTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context
				.getResources().getDisplayMetrics());
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context
				.getResources().getDisplayMetrics());
		mDivideHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context
				.getResources().getDisplayMetrics());
		mTextColor = Color.parseColor("#000000");
		mBackgroundColor = Color.parseColor("#F8F9FA");
		mDivideColor = Color.parseColor("#FFFFFF");
		mTitleTextPaint = new TextPaint();
		mTitleTextPaint.setAntiAlias(true);
		mTitleTextPaint.setTextSize(mTextSize);
		mTitleTextPaint.setColor(mTextColor);
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setAntiAlias(true);
		mBackgroundPaint.setColor(mBackgroundColor);
		mDividePaint = new Paint();
		mDividePaint.setAntiAlias(true);
		mDividePaint.setColor(mDivideColor);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		if (parent.getAdapter() != null && parent.getAdapter() instanceof RealBrandAdapter) {
			RealBrandAdapter realBrandAdapter = (RealBrandAdapter) parent.getAdapter();
			if (realBrandAdapter.mDataList == null || realBrandAdapter.mDataList.isEmpty()) return;
			// Every attached child gets either a title band or a divider in the gap that
			// getItemOffsets reserved above it.
			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(view);
				if (titleAttachView(view, parent)) {
					drawTitleItem(c, parent, view, realBrandAdapter.getSortLetters(position));
				} else {
					c.drawRect(mTextPadding, view.getTop() - 1, parent.getWidth() - mTextPadding, view.getTop(), mDividePaint);
				}
			}
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		if (parent.getAdapter() != null && parent.getAdapter() instanceof RealBrandAdapter) {
			RealBrandAdapter realBrandAdapter = (RealBrandAdapter) parent.getAdapter();
			if (realBrandAdapter.mDataList == null || realBrandAdapter.mDataList.isEmpty()) return;
			View firstView = parent.getChildAt(0);
			int firstPos = parent.getChildAdapterPosition(firstView);
			if (firstPos == RecyclerView.NO_POSITION) return;
			// With headers present, adapter position 0 is a header, so no pinned title is drawn
			// while it is the top child.
			if (realBrandAdapter.mHeaderNum > 0 && firstPos == 0) {
				return;
			}
            c.save();
			// getNextSortLetterPosition is given a data index, and its result is compared with
			// firstPos as an adapter position; visiblePos is the child index of that next title
			// item, usable only while below getChildCount.
			int nextPos = realBrandAdapter.getNextSortLetterPosition(firstPos - realBrandAdapter.mHeaderNum);
            if (nextPos != -1) {
                int visiblePos = nextPos - firstPos;
                if (visiblePos < parent.getChildCount()) {
                    View nextView = parent.getChildAt(visiblePos);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) nextView.getLayoutParams();
                    int currentY = nextView.getTop() - layoutParams.bottomMargin - parent.getPaddingTop();
					// currentY is the bottom of the next title band measured from the top padding;
					// under two band heights the canvas shifts up so the pinned band's bottom
					// meets that band's top. With mItemHeight 72 and currentY 100 the shift is
					// -44, so the pinned band spans -44 to 28, where the next band begins.
					if (currentY < mItemHeight*2) {
                        c.translate(0, currentY - mItemHeight*2);
					}
				}
            }
			mBackgroundPaint.setColor(mBackgroundColor);
			c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + mItemHeight, mBackgroundPaint);
			mTitleTextPaint.setTextSize(mTextSize);
			mTitleTextPaint.setColor(mTextColor);
			c.drawText(realBrandAdapter.getSortLetters(firstPos), parent.getPaddingLeft() + firstView.getPaddingLeft() + mTextPadding, getTextBaseLineByCenter(parent.getPaddingTop() + mItemHeight / 2, mTitleTextPaint), mTitleTextPaint);
			c.restore();
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (titleAttachView(view, parent)) {
			outRect.set(0, mItemHeight, 0, 0);
		} else {
			outRect.set(0, mDivideHeight, 0, 0);
		}
	}

	private void drawTitleItem(Canvas c, RecyclerView parent, View view, String sortLetter) {
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
		// The band fills the gap above the item, from its top less bottomMargin up by mItemHeight,
		// between the list's side paddings.
		c.drawRect(parent.getPaddingLeft(), view.getTop() - layoutParams.bottomMargin - mItemHeight, parent.getWidth() - parent.getPaddingRight(), view.getTop() - layoutParams.bottomMargin, mBackgroundPaint);
		float centerY = view.getTop() - layoutParams.bottomMargin - mItemHeight/2;
		c.drawText(sortLetter, parent.getPaddingLeft() + view.getPaddingLeft() + mTextPadding, getTextBaseLineByCenter(centerY, mTitleTextPaint), mTitleTextPaint);
	}

	/**
	 * 判断当前的Item是否要添加Title
	 */
	private boolean titleAttachView(View child, RecyclerView parent) {
		boolean isTitle = false;
		if (parent.getAdapter() != null && parent.getAdapter() instanceof RealBrandAdapter) {
			RealBrandAdapter myAdapter = (RealBrandAdapter) parent.getAdapter();
			if (myAdapter.mDataList == null || myAdapter.mDataList.isEmpty()) return false;
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) return false;
			// No title goes on the header at position 0 or on the position just past the last data
			// item, mDataList.size() + mHeaderNum.
			if (myAdapter.mHeaderNum > 0 && (position == 0 || position == myAdapter.mDataList.size() + myAdapter.mHeaderNum)) {
				return false;
			}
			// A title starts the first data row (position 1 with headers, 0 without) and any row
			// whose sort letters differ from the previous position's.
			if ((myAdapter.mHeaderNum > 0 && position == 1) || (myAdapter.mHeaderNum == 0 && position == 0) || (myAdapter.mDataList.get(position - myAdapter.mHeaderNum) != null && !myAdapter.getSortLetters(position).equals(myAdapter.getSortLetters(position - 1)))) {
				isTitle = true;
			}
		}
		return isTitle;
	}

	/**
	* 计算baseLine
	*
	* @return 绘制文字时的基准线（baseline）的y坐标,此时会发现文字已经垂直居中
	*/
	public static float getTextBaseLineByCenter(float centerY, TextPaint paintTmp) {
		// 获取字体度量
		Paint.FontMetrics fm = paintTmp.getFontMetrics();
		// 计算文字高度
		float fmHeight = fm.bottom - fm.top;
		// 计算文字baseline
		float fmY = centerY + fmHeight / 2 - fm.bottom;
		// Font top is negative and bottom positive, so centering their span on centerY gives this
		// baseline; with top -40 and bottom 10 the baseline is centerY + 15 and the glyph box runs
		// from centerY - 25 to centerY + 25.
		return fmY;
	}
}
