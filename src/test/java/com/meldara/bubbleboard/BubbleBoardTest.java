/*
 * Drives the bubble keyboard under Robolectric by binding a fresh service and BubbleView to an
 * EditText, then checks the field's text, the recorded key events or the drawn pixels. The open
 * helper presses the centre bubble, and take slides onto a ring bubble while tracking where the
 * ring is expected to recentre. Each sequence must therefore start with open and keep its order.
 */
package com.meldara.bubbleboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BubbleBoardTest {
	
	private EditText field;
	private BubbleView view;
	/**
	 * Every KeyEvent sent through the wrapped connection, in order, so tests can check enter and
	 * backspace without reading text.
	 */
	private List<KeyEvent> keys = new ArrayList<KeyEvent>();
	private float centreX, centreY;
	/**
	 * Zero before the first take and one afterwards, shifting which angle a given bubble index
	 * lands on.
	 */
	private int turn = 0;
	
	@Before
	public void startKeyboard() {
		field = new EditText(RuntimeEnvironment.getApplication());
		EditorInfo info = new EditorInfo();
		// The wrapper records each key event before passing it on to the field's real connection.
		InputConnectionWrapper connection = new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				keys.add(event);
				return super.sendKeyEvent(event);
			}
		};
		BubbleBoard board = Robolectric.setupService(BubbleBoard.class);
		// Input must start before onStartInputView so that getCurrentInputConnection returns this
		// wrapper.
		board.onCreateInputMethodInterface().startInput(connection, info);
		view = (BubbleView) board.onCreateInputView();
		board.onStartInputView(info, false);
		// Zero specs are unspecified, so the view reports its own size, which is 352 high.
		view.measure(0, 0);
	}
	
	private void touch(int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
	
	private void open() {
		centreX = 160;
		centreY = 176;
		touch(MotionEvent.ACTION_DOWN, centreX, centreY);
	}
	
	// Moves onto bubble i of a set of n; the ring then centres on the finger, one place further round
	private void take(int i, int n) {
		// Example: take(0, 32) straight after open gives angle 0, so the finger lands 80 to the
		// right at (240, 176).
		double angle = (i + turn) * 2 * Math.PI / n;
		float x = centreX + (float) Math.cos(angle) * 80;
		float y = centreY - (float) Math.sin(angle) * 80;
		touch(MotionEvent.ACTION_MOVE, x, y);
		centreX = (int) x;
		centreY = (int) y;
		turn = 1;
	}
	
	@Test
	public void keyboardComesUpBoundToTheField() {
		assertEquals(352, view.getMeasuredHeight());
		open();
		take(0, 32);
		assertEquals("g", field.getText().toString());
	}
	
	@Test
	public void onlyTheCentralBubbleOpensTheRing() {
		// Without a press on the centre bubble first, a move onto a ring position types nothing.
		touch(MotionEvent.ACTION_DOWN, 240, 176);
		touch(MotionEvent.ACTION_MOVE, 240, 176);
		assertEquals("", field.getText().toString());
		open();
		touch(MotionEvent.ACTION_MOVE, 240, 176);
		assertEquals("g", field.getText().toString());
	}
	
	@Test
	public void typingRecentresTheRingAndClosesItAtTheEdge() {
		open();
		take(31, 32); // h
		take(30, 32); // i, then the ring would leave the view
		assertEquals("hi", field.getText().toString());
		// The ring has closed, so this move types nothing until open is called again.
		touch(MotionEvent.ACTION_MOVE, 240, 176);
		assertEquals("hi", field.getText().toString());
		open();
		touch(MotionEvent.ACTION_MOVE, 240, 176);
		assertEquals("hih", field.getText().toString());
	}
	
	@Test
	public void setBubblesSwitchSetsAndTypeNothing() {
		open();
		take(0, 32); // g
		take(8, 32); // 123
		take(0, 16); // 2
		open();
		take(4, 16); // AB
		take(0, 32); // G
		assertEquals("g2G", field.getText().toString());
	}
	
	@Test
	public void enterAndBackspace() {
		open();
		take(0, 32); // g
		take(11, 32); // enter
		take(10, 32); // backspace
		assertEquals("", field.getText().toString());
		// Only two key events reach the connection, the first carrying enter and the second an up
		// action.
		assertEquals(2, keys.size());
		assertEquals(KeyEvent.KEYCODE_ENTER, keys.get(0).getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
	}
	
	@Test
	public void punctuationTypesDashAndBackslashAndUsesBAndNForBackspaceAndEnter() {
		open();
		take(9, 32); // .!?
		take(28, 37); // -
		take(23, 37); // \\
		take(11, 37); // b
		open();
		take(12, 37); // n
		assertEquals("-", field.getText().toString());
		assertEquals(2, keys.size());
	}
	
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsTheCentralBubbleClosedAndTheRingOpen() {
		Bitmap bitmap = Bitmap.createBitmap(320, 352, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		assertEquals(0xFF32CD32, bitmap.getPixel(160, 176));
		open();
		// Clearing first keeps the earlier frame's centre pixel from surviving the redraw.
		bitmap.eraseColor(0);
		view.draw(new Canvas(bitmap));
		assertNotEquals(0xFF32CD32, bitmap.getPixel(160, 176));
		assertEquals(0xFF32CD32, bitmap.getPixel(240, 171)); // bubble 0, above its label
	}
}
