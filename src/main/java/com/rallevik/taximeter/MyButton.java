package com.rallevik.taximeter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

/**
 * Meter button: a press held for the long-press timeout and then released runs the
 * MyButtonListener instead of the click; a short press is a click.
 */
public class MyButton extends Button {
	public interface MyButtonListener {
		boolean onKeyLongPressUp();
	}

	MyButtonListener m_listener;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyLongPressUpListener(MyButtonListener listener) {
		m_listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_listener != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
			// Cancels the press in the button itself, so no click follows.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return m_listener.onKeyLongPressUp();
		}
		return super.onTouchEvent(event);
	}
}
