/*
 * Extends Button so that holding it repeats an action. A long press sets the flag and posts a
 * runnable that calls the long-click event listener and reposts itself every REPEAT_MS. Lifting
 * the finger, a cancelled touch or release() clears the flag and removes the callback. Plain
 * clicks go through a wrapper, and their listener is set with setOnClickListener2.
 */
package com.dorvevel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A button for stepping a value: a click fires the click listener once; holding it fires the
 * long-click event listener repeatedly until the finger lifts or release() is called.
 */
public class LongClickButton extends Button {

	private static final long REPEAT_MS = 100;

	private View.OnClickListener clickListener = null;
	private View.OnClickListener longClickEventListener = null;
	private boolean repeating = false;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			// Checking the flag stops a run that was already dequeued when release() removed the
			// callbacks.
			if (repeating && longClickEventListener != null) {
				longClickEventListener.onClick(LongClickButton.this);
				postDelayed(this, REPEAT_MS);
			}
		}
	};

	public LongClickButton(Context context) {
		super(context);
		init();
	}

	public LongClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Calling setOnClickListener from outside would replace this wrapper, so click listeners
		// go through setOnClickListener2.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				repeating = true;
				post(repeat);
				// Returning true consumes the long press, so lifting the finger after a hold fires
				// no click.
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			release();
		}
		return super.onTouchEvent(event);
	}

	public void setOnLongClickEventListener(View.OnClickListener listener) {
		longClickEventListener = listener;
	}

	public void setOnClickListener2(View.OnClickListener listener) {
		clickListener = listener;
	}

	/** Stops the repeating. */
	public void release() {
		repeating = false;
		removeCallbacks(repeat);
	}
}
