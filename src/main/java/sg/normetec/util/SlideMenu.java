/*
 * Slides a view horizontally between two X positions with a TranslateAnimation and tracks whether
 * it is open. The constructors or setters supply the view and coordinates, and each
 * activateAnimation call toggles the state: it animates from fromX to toX when closed and back
 * when open. Because a TranslateAnimation only moves the drawing, the final position is written
 * into the view's RelativeLayout margins. The end listener does this on opening, and closing does
 * it at once. The layout width and height setters should be called before opening, since the
 * listener builds new layout params from them.
 */
package sg.normetec.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SlideMenu 
{
	public static final int DIRECTION_LEFT_TO_RIGHT = 0;
	public static final int DIRECTION_RIGHT_TO_LEFT = 1;
	
	/**
	 * Length in milliseconds of both the opening and the closing slide.
	 */
	private final long DURATION = 500;
	
	private Context _context = null;
	private int _layoutWidth = 0;
	private int _layoutHeight = 0;
	
	private boolean _bUseCustomAnimation = false;
	/**
	 * True while the view is slid to toX; every activateAnimation call flips it.
	 */
	private boolean _bOpened = false;
	
	private int _direction = DIRECTION_LEFT_TO_RIGHT;
	
	//Moving View Information
	private View _movingView = null;
	private int _fromX;
	private int _toX;
	private int _fromY;
	private int _toY;
	
	public SlideMenu()
	{
		
	}
	
	public SlideMenu(View movingView, int fromX, int toX, int fromY, int toY)
	{
		_movingView = movingView;
		_fromX = fromX;
		_toX = toX;
		_fromY = fromY;
		_toY = toY;
		
		if (fromX > toX)
			_direction = DIRECTION_LEFT_TO_RIGHT;
		else
			_direction = DIRECTION_RIGHT_TO_LEFT;
	}
	
	/**
	 * Same as the five-argument constructor, but lets the caller start in the opened state, so the
	 * first activateAnimation slides back.
	 */
	public SlideMenu(View movingView, int fromX, int toX, int fromY, int toY, boolean bOpened)
	{
		_bOpened = bOpened;
		_movingView = movingView;
		_fromX = fromX;
		_toX = toX;
		_fromY = fromY;
		_toY = toY;
		
		if (fromX > toX)
			_direction = DIRECTION_LEFT_TO_RIGHT;
		else
			_direction = DIRECTION_RIGHT_TO_LEFT;
	}
	
	public void activateAnimation()
	{
		TranslateAnimation translation = new TranslateAnimation(_fromX, _toX, _fromY, _toY);
		translation.setDuration(DURATION);
			
		if (_bOpened == false)
		{
				TranslateAnimation translation1 = new TranslateAnimation(_fromX, _toX, _fromY, _toY);
				translation1.setAnimationListener(new AnimationEndAtRightListener());
				translation1.setDuration(DURATION);
				_movingView.startAnimation(translation1);
			_bOpened = true;
		}
		else
		{
			TranslateAnimation translation1 = new TranslateAnimation(_toX, _fromX, _fromY, _toY);
			translation1.setDuration(DURATION);
			_movingView.startAnimation(translation1);
			
			// Closing casts the current params to RelativeLayout.LayoutParams, so the view must
			// sit in a RelativeLayout; zero margins return it to its start.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_movingView.getLayoutParams();
	    	params.setMargins(0, 0, 0, 0);
	    	_movingView.setLayoutParams(params);
			_bOpened = false;
		}
	}
	
	public boolean isOpened()
	{
		return _bOpened;
	}
	
	public void setContext(Context context)
	{
		_context = context;
	}
	
	public void setMenuView(View view)
	{
		_movingView = view;
	}
	
	public View getMenuView()
	{
		return _movingView;
	}
	
	public void setXFrom(int x)
	{
		_fromX = x;
	}
	
	public void setXTo(int x)
	{
		_toX = x;
	}
	
	public void setMovingLayoutWidth(int w)
	{
		_layoutWidth = w;
	}
	
	public void setMovingLayoutHeight(int h)
	{
		_layoutHeight = h;
	}
	
	private class AnimationEndAtRightListener implements Animation.AnimationListener
	{
	    @Override
	    public void onAnimationStart(Animation arg0) 
	    {

	    }

	    @Override
	    public void onAnimationRepeat(Animation arg0) 
	    {
	    	 
	    }

	    @Override
	    public void onAnimationEnd(Animation arg0) 
	    {
	    	 TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
			 anim.setDuration(1);
			 
			 _movingView.startAnimation(anim);
			 
			 // New params sized from setMovingLayoutWidth/Height, with left margin toX, hold the
			 // view at the slid position; if neither setter was called they are 0 by 0.
			 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_layoutWidth, _layoutHeight);
	    	 params.setMargins(_toX, 0, _layoutWidth, 0);
	    	 _movingView.setLayoutParams(params);
	    }
	}
	
}
