package com.galvivik.lib.scratch;

// Stand-in for the maker's scratch-off controller: a small working replacement. An opaque layer
// in R.color.scratch_view covers the scratch view; touches clear circles in it, and the share
// cleared is counted on a coarse grid.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.galvivik.lib.R;

import java.util.Arrays;

public class ScratchoffController implements View.OnTouchListener {

	public interface IPercentageScrached {
		void OnPercentageUpdated(double percentage);
	}

	private static final int GRID = 20;
	private static final double CLEAR_THRESHOLD = 0.5;

	private final boolean[] cells = new boolean[GRID * GRID];
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int color;
	private float radiusPx;
	private boolean clearOnThresholdReached;
	private boolean enabled = true;
	private IPercentageScrached listener;
	private View scratchView;
	private Bitmap layer;

	public ScratchoffController(Context context) {
		color = context.getResources().getColor(R.color.scratch_view);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		radiusPx = 25 * context.getResources().getDisplayMetrics().density;
	}

	public ScratchoffController setTouchRadiusDip(Context context, int radiusDip) {
		radiusPx = radiusDip * context.getResources().getDisplayMetrics().density;
		return this;
	}

	public ScratchoffController setClearOnThresholdReached(boolean clear) {
		clearOnThresholdReached = clear;
		return this;
	}

	public ScratchoffController setIPercentageScrached(IPercentageScrached listener) {
		this.listener = listener;
		return this;
	}

	public ScratchoffController attach(View scratchView, View behindView) {
		this.scratchView = scratchView;
		scratchView.setBackgroundColor(color);
		scratchView.setOnTouchListener(this);
		scratchView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> v.post(this::ensureLayer));
		ensureLayer();
		return this;
	}

	public void setEnable(boolean enable) {
		enabled = enable;
	}

	/** Covers the layer whole again, counts from 0 and turns scratching back on. */
	public void reset() {
		Arrays.fill(cells, false);
		enabled = true;
		if (layer != null) {
			cover();
		} else {
			ensureLayer();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (!enabled || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
			return enabled;
		}
		int w = v.getWidth();
		int h = v.getHeight();
		if (w == 0 || h == 0 || !ensureLayer()) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		new Canvas(layer).drawCircle(x, y, radiusPx, clearPaint);
		int cleared = 0;
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i]) {
				float cx = (i % GRID + 0.5f) * w / GRID;
				float cy = (i / GRID + 0.5f) * h / GRID;
				cells[i] = (cx - x) * (cx - x) + (cy - y) * (cy - y) <= radiusPx * radiusPx;
			}
			if (cells[i]) {
				cleared++;
			}
		}
		double share = cleared / (double) cells.length;
		if (clearOnThresholdReached && share >= CLEAR_THRESHOLD) {
			layer.eraseColor(Color.TRANSPARENT);
		}
		v.invalidate();
		if (listener != null) {
			listener.OnPercentageUpdated(share);
		}
		return true;
	}

	/** Makes the layer once the view has a size; false while it has none. */
	private boolean ensureLayer() {
		if (scratchView == null || scratchView.getWidth() == 0 || scratchView.getHeight() == 0) {
			return false;
		}
		if (layer == null || layer.getWidth() != scratchView.getWidth() || layer.getHeight() != scratchView.getHeight()) {
			layer = Bitmap.createBitmap(scratchView.getWidth(), scratchView.getHeight(), Bitmap.Config.ARGB_8888);
			cover();
		}
		return true;
	}

	private void cover() {
		layer.eraseColor(color);
		scratchView.setBackground(new BitmapDrawable(scratchView.getResources(), layer));
	}
}
