package sg.normetec.treatanddeals;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * TextView whose measured size scales with the screen size.
 */
public class CustomTextview extends TextView {

	private double def_screenWidth = 480;
    private double def_screenHeight = 800;
    
    public CustomTextview(Context context)
    {
       super(context);
    }

    public CustomTextview(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }
    
   @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       final int MIN_WIDTH = 300;
       final int MIN_HEIGHT = 60;
       assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
       int width;
       int height;


       final DisplayMetrics metrics = getResources().getDisplayMetrics();

       // scale relative to a 480x800 reference screen
       double added_width = (double)metrics.widthPixels / def_screenWidth;
  	   // The width ratio divides by 480 and the height ratio by 800. On 720x1280: 1.5 and
  	   // 1.6.
  	   double added_height = (double)metrics.heightPixels/ def_screenHeight;
  	  
  	  width = (int) (MIN_WIDTH * added_width); 
  	  height = (int) (MIN_HEIGHT * added_height); 
  	  
  	  System.out.println("enclosing_type.enclosing_method() " + width + " " + height);

	  // On 720x1280 this measures 450 by 96 px, whatever the text content needs.
	  setMeasuredDimension(width, height);
    }
}
