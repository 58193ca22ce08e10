/*
 * Input method service that shows an inflated BubbleView as its keyboard, and points the view at
 * the current input connection each time the input view starts, so typing reaches the field now
 * being edited.
 */
package com.meldara.bubbleboard;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;

public class BubbleBoard extends InputMethodService {
	
	private BubbleView bubbleView;
	
	@Override
	public View onCreateInputView() {
		bubbleView = (BubbleView) getLayoutInflater().inflate(R.layout.input, null);
		return bubbleView;
	}
	
	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		bubbleView.setInputConnection(getCurrentInputConnection());
	}
}
