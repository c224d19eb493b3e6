package sg.normetec.treatanddeals;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView whose measured height scales with the screen height.
 */
public class CustomImage extends ImageView{

	private double def_screenWidth = 480;
    private double def_screenHeight = 800;
    
    public CustomImage(Context context)
    {
       super(context);
    }

    public CustomImage(Context context, AttributeSet attrs)
    {
       super(context, attrs);
    }

    
   @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
       // The size measured here is replaced by setMeasuredDimension below.
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       final int MIN_WIDTH = 300;
       final int MIN_HEIGHT = 160;
       assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
       int width;
       int height;


       final DisplayMetrics metrics = getResources().getDisplayMetrics();

       // scale relative to a 480x800 reference screen
       double added_width = (double)metrics.widthPixels / def_screenWidth;
  	   // The width ratio divides by 480 and the height ratio by 800. On a 720x1280 screen this
  	   // gives 1.5 and 1.6.
  	   double added_height = (double)metrics.heightPixels/ def_screenHeight;
  	  
  	  width = (int) (MIN_WIDTH * added_width); 
  	  // On 720x1280: width (int)(300*1.5) = 450 and height (int)(160*1.6) = 256. Only the height
  	  // is used below.
  	  height = (int) (MIN_HEIGHT * added_height); 
  	  
  	  System.out.println("enclosing_type.enclosing_method() " + width + " " + height);

	  setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
