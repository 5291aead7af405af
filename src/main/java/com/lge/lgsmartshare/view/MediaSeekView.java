/*
 * Combines a SeekBar and two text labels, inflated from a layout, into one playback seek control.
 * The view registers itself as the bar's change listener and passes each event on to an optional
 * outside listener. While passing them on, it records whether the user is dragging, so that
 * setPosition calls are ignored until the drag ends.
 */
package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

public class MediaSeekView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	private SeekBar.OnSeekBarChangeListener mListener;

	/**
	 * True from onStartTrackingTouch until onStopTrackingTouch; setPosition checks it so that
	 * outside updates don't move the thumb under the user's finger.
	 */
	private boolean mSeekBarTrackking;

	private TextView mPositionTextView;
	private TextView mDurationTextView;
	private SeekBar mSeekBar;

	public MediaSeekView(Context context) {
		super(context);

		init(context);
	}

	public MediaSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MediaSeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_media_seek, this);

		mPositionTextView = (TextView) findViewById(R.id.view_media_seek_TextView_duration);
		mDurationTextView = (TextView) findViewById(R.id.view_media_seek_TextView_length);

		mSeekBar = (SeekBar) findViewById(R.id.view_media_seek_SeekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	public long getPosition() {
		return mSeekBar.getProgress();
	}

	/**
	 * Dropped while the user drags; the value is cast to int, so it must fit an int.
	 */
	public void setPosition(long position) {
		if (!mSeekBarTrackking) {
			mSeekBar.setProgress((int) position);
		}
	}

	public void setPositionText(String positionText) {
		mPositionTextView.setText(positionText);
	}

	/**
	 * Becomes the bar's maximum, so positions must use the same unit; for example, duration 240000
	 * and position 120000 put the thumb halfway.
	 */
	public void setDuration(long duration) {
		mSeekBar.setMax((int) duration);
	}

	public long getDuration() {
		return mSeekBar.getMax();
	}

	public void setDurationText(String lengthText) {
		mDurationTextView.setText(lengthText);
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null stops forwarding.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
		mListener = l;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (mListener != null) {
			mListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Set before forwarding, so a listener that calls setPosition here is already ignored.
		mSeekBarTrackking = true;

		if (mListener != null) {
			mListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeekBarTrackking = false;

		if (mListener != null) {
			mListener.onStopTrackingTouch(seekBar);
		}
	}
}
