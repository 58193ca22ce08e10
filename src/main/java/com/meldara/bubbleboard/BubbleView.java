/*
 * Draws an on-screen keyboard as a ring of touching circles around a center point and turns
 * touches into text sent through an InputConnection. Down and move events go to moveTouch, which
 * resizes the circles so the one nearest the finger swells, lays them out again around the ring,
 * and selects a circle once the finger is inside it. onDraw then paints the layout held in the
 * shared cx, cy, cr and color arrays. A selection either swaps activeSet to another of the four
 * character strings or sends a character, Enter or a one-character delete, then recenters the ring
 * on the finger. When the recentered ring would leave the view, it collapses to one center bubble
 * that must be touched to reopen it.
 */
package com.meldara.bubbleboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

public class BubbleView extends View {
	
	public Context context;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	/**
	 * Per-circle center, radius and fill, indexed like activeSet; 37 slots fit punctuation, the
	 * longest set, while digits uses only the first 16.
	 */
	private float[] cx = new float[37];
	private float[] cy = new float[37];
	private float[] cr = new float[37];
	private int[] color = new int[37];
	private int screenWidth;
	private int screenHeight;
	private int indentX;
	private int indentY;
	private float outerCircleRadius;
	private float radius;
	/**
	 * '0', 'a', 'A' and '.' switch to digits, alphabet, capitals and punctuation, except in the
	 * set they lead to, where they are typed; outside punctuation '\\' is Enter and '-' a delete,
	 * inside it 'n' and 'b' are. Sets are told apart with == and !=, so activeSet must always hold
	 * one of these four field references.
	 */
	public String digits = "210aA.-\\ 9876543";
	public String alphabet = "gfedcbaA0.-\\ zyxwvutsrqponmlkjih";
	public String capitals = "GFEDCBAa0.-\\ ZYXWVUTSRQPONMLKJIH";
	public String punctuation = "\"';:,?!.Aa0bn &$#@~_=^%\\|/*+-><}{][)(";
	public String activeSet = alphabet;
	/**
	 * Nonzero means collapsed: only the center bubble is drawn and touchable.
	 */
	private int outOfBounds = 1;
	public char selectedChar;
	public InputConnection ic;
		
	public BubbleView (Context c, AttributeSet attrs) {
		super(c,attrs);
		context = c;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		indentX = screenWidth/2;
		// The view is measured screenHeight*3/4 high, so this puts the center mid-view.
		indentY = screenHeight*3/4/2;
		// Integer division happens before the float store: a 1080-pixel short side gives 270.
		outerCircleRadius = Math.min(screenWidth, screenHeight)/2/2;
		// Each radius is pi*R/n, so n diameters span the circumference 2*pi*R and neighbors touch;
		// R=270 with 32 letters gives about 26.5.
		radius = (float) (2*Math.PI) / activeSet.length() / 2 * outerCircleRadius;
		for (int i = 0; i < activeSet.length(); i++) {		
			cr[i] = radius;
			// Circle i sits i*2*pi/n counterclockwise from the right, since screen y grows
			// downward and sin is subtracted.
			cx[i] = indentX + (float) Math.cos(i*2*Math.PI/activeSet.length())*outerCircleRadius;
			cy[i] = indentY - (float) Math.sin(i*2*Math.PI/activeSet.length())*outerCircleRadius;
			color[i] = 0xFF32CD32;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(40*(outerCircleRadius/300));
		if (outOfBounds != 0) {
			Paint paint = new Paint();
			paint.setColor(0xFF32CD32);
			canvas.drawCircle(screenWidth/2, screenHeight*3/4/2, radius, paint);
		} else {
			Paint paint = new Paint();
			for (int i = 0; i < activeSet.length(); i++) {		
				paint.setColor(color[i]);
				canvas.drawCircle(cx[i], cy[i], cr[i], paint);
				int textIndentX,textIndentY;
				// True for every circle that is not a set switch here; switch circles carry
				// multi-letter labels, so they get smaller text shifted further left.
				if ((activeSet == punctuation || activeSet.charAt(i) != '.') && (activeSet == digits || activeSet.charAt(i) != '0') && (activeSet == capitals || activeSet.charAt(i) != 'A') && (activeSet == alphabet || activeSet.charAt(i) != 'a'))  {
					textIndentX = -5;
				}
				else {
					textIndentX = -12;
				}
				textIndentY = 5;
				if ((activeSet == punctuation || activeSet.charAt(i) != '.') && (activeSet == digits || activeSet.charAt(i) != '0') && (activeSet == capitals || activeSet.charAt(i) != 'A') && (activeSet == alphabet || activeSet.charAt(i) != 'a')) {
					textPaint.setTextSize(40*(outerCircleRadius/300));
				}
				else {
					textPaint.setTextSize(25*(outerCircleRadius/300));
				}
				// Enter and delete circles show arrow glyphs instead of their stored character.
				if ((activeSet != punctuation && activeSet.charAt(i) == '\\') || (activeSet == punctuation && activeSet.charAt(i) == 'n')) {
					canvas.drawText("\u21B5", cx[i]+textIndentX, cy[i]+textIndentY, textPaint);
				}
				else if ((activeSet != punctuation && activeSet.charAt(i) == '-') || (activeSet == punctuation && activeSet.charAt(i) == 'b')) {
					canvas.drawText("\u2190", cx[i]+textIndentX, cy[i]+textIndentY, textPaint);
				}
				else if (activeSet != punctuation && activeSet.charAt(i) == '.') {
					canvas.drawText(".!?", cx[i]+textIndentX, cy[i]+textIndentY, textPaint);
				}
				else if (activeSet != digits && activeSet.charAt(i) == '0') {
					canvas.drawText("123", cx[i]+textIndentX, cy[i]+textIndentY, textPaint);
				}
				else if (activeSet != capitals && activeSet.charAt(i) == 'A') {
					canvas.drawText("AB", cx[i]+textIndentX, cy[i]+textIndentY, textPaint);
				}
				else if (activeSet != alphabet && activeSet.charAt(i) == 'a') {
					canvas.drawText("abc", cx[i]+textIndentX, cy[i]+textIndentY, textPaint);
				}
				else {
					canvas.drawText(activeSet, i, i+1, cx[i]+textIndentX, cy[i]+textIndentY, textPaint);
				}
			}	
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and always takes the full screen width and three quarters of
		// its height.
		setMeasuredDimension(screenWidth, screenHeight*3/4);
	}
	
	@SuppressWarnings("unused")
	private void appear(float ex, float ey, int i) {
		indentX = (int) ex;
		indentY = (int) ey;
		invalidate();
	}
	
	/**
	 * Must be set before any selection, since moveTouch calls ic directly when a circle is picked.
	 */
	void setInputConnection(InputConnection inputConnection) {
	  this.ic = inputConnection;
	}
	
	private void moveTouch (float ex, float ey) {
		// A touch within radius of the view's middle reopens the ring; the return skips layout
		// either way, so circles move only on the next event.
		if (outOfBounds != 0) {
			float x = screenWidth/2;
			float y = screenHeight*3/4/2;
			float distance = (float) Math.sqrt(Math.pow(ex - x, 2) + Math.pow(ey - y, 2));
			if (distance < radius) {
				outOfBounds = 0;
			}
			return;
		}
		for (int i = 0; i < activeSet.length(); i++) {
			color[i] = 0xFF32CD32;
		}
		float curdistance;
		// mini ends as the nearest circle and maxi as the farthest.
		int mini = 0;
		int maxi = 0;
		float sumOfInitialRadii = 0;
		float sumOfFinalRadii = 0;
		float mindistance = Math.max(screenWidth, screenHeight);
		float maxdistance = 0;
		for (int i = 0; i < activeSet.length(); i++) {
			float x = cx[i];
			float y = cy[i];
			curdistance = (float) Math.sqrt(Math.pow(ex - x, 2) + Math.pow(ey - y, 2));
			if (curdistance < mindistance) {
				mindistance = curdistance;
				mini = i;
			}
			if (curdistance > maxdistance) {
				maxdistance = curdistance;
				maxi = i;
			}
			// Target radius falls linearly with distance: double at the touch, unchanged at R,
			// zero at 2R.
			float finalradius = radius*(2 - curdistance/outerCircleRadius);
			sumOfFinalRadii += finalradius;
			sumOfInitialRadii += radius;
		}
		// Bubbles near the touch grow and far ones shrink; the correction term keeps the sum of radii unchanged
		for (int i = 0; i < activeSet.length(); i++) {
			float x = cx[i];
			float y = cy[i];
			curdistance = (float) Math.sqrt(Math.pow(ex - x, 2) + Math.pow(ey - y, 2));
			float finalradius = radius*(2 - curdistance/outerCircleRadius) + (sumOfInitialRadii-sumOfFinalRadii)/activeSet.length();
			// After recentering, the finger is R from every circle, where the correction is zero
			// and each radius pi*R/n is below R, so the same point cannot select again at once.
			if (i == mini && curdistance < finalradius) {
				indentX = (int) ex;
				indentY = (int) ey;
				if (activeSet != digits && activeSet.charAt(i) == '0') {
					activeSet = digits;
				}
				else if (activeSet != alphabet && activeSet.charAt(i) == 'a') {
					activeSet = alphabet;
				}
				else if (activeSet != capitals && activeSet.charAt(i) == 'A') {
					activeSet = capitals;
				}
				else if (activeSet != punctuation && activeSet.charAt(i) == '.') {
					activeSet = punctuation;
				}
				else {
					selectedChar = activeSet.charAt(i);
					if ((activeSet != punctuation && selectedChar == '\\') || (activeSet == punctuation && selectedChar == 'n')) { 
						ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));					
						ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
					}
					else if ((activeSet != punctuation && selectedChar == '-') || (activeSet == punctuation && selectedChar == 'b')) { 
						ic.deleteSurroundingText(1, 0);					
					}
					else {
						ic.commitText(String.valueOf(selectedChar), 1);
					}
				}
				// Base radius for the new set's length; switching to digits with R=270 gives about
				// 53.
				radius = (float) (2*Math.PI) / activeSet.length() / 2 * outerCircleRadius;
				for (int j = 0; j < activeSet.length(); j++) {
					x = indentX + (float) Math.cos(j*2*Math.PI/activeSet.length())*outerCircleRadius;
					y = indentY - (float) Math.sin(j*2*Math.PI/activeSet.length())*outerCircleRadius;
					// Only centers are checked; if any would fall outside the view, the ring
					// resets to the middle and collapses.
					if (x < 0 || x > screenWidth || y < 0 || y > screenHeight*3/4) {
						indentX = screenWidth/2;
						indentY = screenHeight*3/4/2;
						outOfBounds = 1;
					}
				}
				for (int j = 0; j < activeSet.length(); j++) {
					cr[j] = radius;
				}
				// After a selection, highlight and layout restart from circle 0, with n/2 as the
				// far point.
				mini = 0;
				maxi = activeSet.length()/2;
				break;
			}
			else {
				cr[i] = finalradius;
			}
		}
		// Nearest circle red, its two ring neighbors orange; the modulo wraps index 0 to n-1.
		color[(mini + activeSet.length()-1) % activeSet.length()] = 0xFFFF6600;
		color[mini] = Color.RED;
		color[(mini+1)%activeSet.length()] = 0xFFFF6600;
		// theta is arc length along the ring, turned into an angle by dividing by R; with R=100
		// and n=32, 2*radius is 19.63, i.e. 0.196 rad, one 32nd of a turn.
		float theta = 0;
		int i;
		// Advances theta past the circles before mini at base spacing without moving them.
		for (i = 0; i < mini; i++) {
			theta += 2*radius;
		}
		// Each step adds the previous radius and this one so neighbors touch; as the radii sum to
		// n*radius, the n steps total 2*pi*R and the ring closes. This loop and the next walk once
		// from mini via maxi back to mini; if mini equals maxi, neither runs and positions stay.
		while (i != maxi) {
			theta += cr[(i + activeSet.length()-1) % activeSet.length()];
			theta += cr[i];
			cx[i] = indentX + (float) Math.cos((theta)/outerCircleRadius)*outerCircleRadius;
			cy[i] = indentY - (float) Math.sin((theta)/outerCircleRadius)*outerCircleRadius;
			i = (i+1) % activeSet.length();
		}
		while (i != mini) {
			theta += cr[(i + activeSet.length()-1) % activeSet.length()];
			theta += cr[i];
			cx[i] = indentX + (float) Math.cos((theta)/outerCircleRadius)*outerCircleRadius;
			cy[i] = indentY - (float) Math.sin((theta)/outerCircleRadius)*outerCircleRadius;
			i = (i+1) % activeSet.length();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move both relayout and redraw; up leaves the last layout shown. Returning true
		// keeps the gesture's later events coming here.
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveTouch(x, y);
				invalidate();
			break;
			case MotionEvent.ACTION_MOVE:
				moveTouch(x, y);
				invalidate();
			break;
			case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}
}
