/*
 * Draws a progress ring in three steps: a full background circle, then the percentage as centred
 * text in STROKE style only, then the progress arc or pie slice running clockwise from the top.
 * Colours, widths, text size, maximum, style and whether the text shows all come from XML
 * attributes, with defaults. Progress and maximum have synchronized setters, and only setProgress
 * asks for a redraw, posting it so any thread may call it.
 */
package com.first.screen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nortatec.screenlock.HotAirBalloonHD.R;

/**
 * A ring with the progress drawn over it as an arc (STROKE) or a sector (FILL), and optionally
 * the percentage in its centre.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mRoundColor;
	private int mRoundProgressColor;
	private float mRoundWidth;
	private int mTextColor;
	private float mTextSize;
	private int mMax;
	private boolean mTextIsDisplayable;
	private int mStyle;
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.CYAN);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both coordinates of the centre come from the width, so the ring fits a square view. Half
		// the stroke width is taken off the radius to keep the stroke inside the bounds.
		float centre = getWidth() / 2f;
		float radius = centre - mRoundWidth / 2;

		mPaint.setColor(mRoundColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		canvas.drawCircle(centre, centre, radius, mPaint);

		// For example, progress 37 of a maximum of 120 gives 100 × 37 / 120 = 30.8, which is
		// truncated to 30%.
		int percent = (int) (100f * mProgress / mMax);
		if (mTextIsDisplayable && mStyle == STROKE) {
			mPaint.setStrokeWidth(0);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			String text = percent + "%";
			// The text is centred horizontally by its measured width, and adding half the text
			// size to the baseline places it near the vertical centre.
			canvas.drawText(text, centre - mPaint.measureText(text) / 2, centre + mTextSize / 2, mPaint);
		}

		mPaint.setColor(mRoundProgressColor);
		mPaint.setStrokeWidth(mRoundWidth);
		mOval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// For example, progress 25 of 100 sweeps 90 degrees, and the start angle of -90 begins the
		// arc at the top.
		float sweep = 360f * mProgress / mMax;
		if (mStyle == FILL) {
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Passing true joins the arc's ends to the centre, which draws a filled pie slice.
			canvas.drawArc(mOval, -90, sweep, true, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}
	}

	public synchronized void setMax(int max) {
		// Nothing is redrawn here; the new maximum shows on the next draw.
		mMax = max;
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	/**
	 * May be called from a worker thread, so the redraw is posted.
	 */
	public synchronized void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}
}
