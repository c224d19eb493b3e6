/*
 * Shows a seven-page image tour in a ViewPager with a dot indicator, and drives the host's shared
 * header and sliding menu through the static SlidingMain.main. onCreateView gives the pager its
 * adapter first and inflates the seven page views afterwards. The adapter only hands back those
 * fields, so they must be assigned before the pager first instantiates items. Selecting a page
 * moves the indicator and switches the sliding menu's touch mode. The header skip button swaps
 * this fragment for SwipeyPACircleActivity, and onResume and onDestroyView set the skip and search
 * buttons to opposite visibilities.
 */
package sg.normetec.settinglist;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.pacircle.SwipeyPACircleActivity;

public class TakeATourActivity extends Fragment {
    
	/**
	 * Kept as fields so onDestroyView can clear their backgrounds. There is no image3 or
	 * tourPage3: pager position 3 shows tourPage4.
	 */
	private ImageView image0, image1, image2, image4, image5, image6, image7;
	ViewPager pager;
	IconPageIndicator indicator;
	View tourPage0, tourPage1, tourPage2, tourPage4, tourPage5, tourPage6, tourPage7;
	private View rootView;
	
     /**
      * One entry per page, all the same dot drawable, read by the indicator through getIconResId.
      */
     protected static final int[] ICONS = new int[] {
         R.drawable.circle_indicator,
         R.drawable.circle_indicator,
         R.drawable.circle_indicator,
         R.drawable.circle_indicator,
         R.drawable.circle_indicator,
         R.drawable.circle_indicator,
         R.drawable.circle_indicator
     };
     
     
     
     /**
      * A non-static inner class, so it reads the fragment's tourPage fields directly.
      */
     public class TourPageAdapter extends PagerAdapter implements IconPagerAdapter 
     {
    	
 		@Override
 		public int getCount() 
 		{
 			// Fixed at 7, matching the seven page views and the seven ICONS entries.
 			return 7;
 		}
 
 		@Override
 		public boolean isViewFromObject(View view, Object object) 
 		{
 			// instantiateItem returns the page view itself as the key, so an identity check is
 			// enough.
 			return view == ((View) object);
 		}
 
 		@Override
 		public Object instantiateItem(View container, int position) 
 		{
 			
 			
 			// Positions 0 to 2 map to tourPage0 to tourPage2, and 3 to 5 map to tourPage4 to
 			// tourPage6. Any other position, including 6, falls to tourPage7.
 			if(position==0)
 			{
 				((ViewPager) container).addView(tourPage0);	
 				return tourPage0;
 			}
			else if (position==1)
			{
				((ViewPager) container).addView(tourPage1);	
				return tourPage1;
			}
			else if (position==2)
			{
				((ViewPager) container).addView(tourPage2);	
				return tourPage2;
			}
			else if (position==3)
			{
				((ViewPager) container).addView(tourPage4);	
				return tourPage4;
			}
			else if (position==4)
			{
				((ViewPager) container).addView(tourPage5);	
				return tourPage5;
			}
			else if (position==5)
			{
				((ViewPager) container).addView(tourPage6);	
				return tourPage6;
			}
			else 
			{
				((ViewPager) container).addView(tourPage7);	
				return tourPage7;
			}
 		}
 
 		@Override
 		public void destroyItem(View container, int position, Object object) 
 		{
 			((ViewPager) container).removeView((View) object);
 		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves nothing across state changes.
			return null;
		}

		@Override
		public int getIconResId(int index) {
			// The modulo keeps any index in range, for example index 8 reads ICONS[1].
			return ICONS[index % ICONS.length];
		}
    
 	}

     
     
     
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	
    	
    	// Records the tour as the current fragment in shared static state before touching the
    	// header.
    	SlidingMain.currentFragment = FragmentLocation.Tour;
    	SlidingMain.main.text_header.setText("Take A Tour");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
        
        // attachToRoot is false, so container only supplies layout params and the returned view is
        // not added here.
        rootView = inflater.inflate(R.layout.new_take_a_tour_layou, container,false);
        
        TourPageAdapter adapter = new TourPageAdapter();
         
        pager = (ViewPager) rootView.findViewById(R.id.tour_viewpager);
        pager.setAdapter(adapter);
        
        indicator = (IconPageIndicator)rootView.findViewById(R.id.tour_indicator);
        // setViewPager makes the indicator the pager's page-change listener. The listener set next
        // replaces it, which is why onPageSelected moves the indicator itself.
        indicator.setViewPager(pager);
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			public void onPageScrollStateChanged(int arg0) {
				
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			// the sliding menu can only be dragged open from the first page
			public void onPageSelected(int arg0) 
			{
				// Every branch passes its own position to the indicator, the same as
				// setCurrentItem(arg0). Only the touch mode differs: FULLSCREEN for 0 and MARGIN
				// for every other page.
				switch(arg0)
        		{
        			case 0:
        				SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        			    indicator.setCurrentItem(0); 
        				break;
        			case 1:
        				SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        				indicator.setCurrentItem(1); 
        				break;
        			case 2:
        				SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        				indicator.setCurrentItem(2);
        				break;
        			case 3:
        				SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        				indicator.setCurrentItem(3); 
        				break;
        			case 4:
        				SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); 
        				indicator.setCurrentItem(4);
        				break;
        			case 5:
        				SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        				indicator.setCurrentItem(5);  
        				break;
        			default:
        				SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        				indicator.setCurrentItem(arg0);
        				break;
        		}
				
			}
        });
        
        // Each page is a separate inflation of tour_layout with a null parent, because the adapter
        // adds it to the pager later. The pages differ only by background drawable.
        tourPage0 = getActivity().getLayoutInflater().inflate(R.layout.tour_layout, null);
        image0 = (ImageView) tourPage0.findViewById(R.id.image_tour);
        image0.setBackgroundResource(R.drawable.tour1);
        
        tourPage1 = getActivity().getLayoutInflater().inflate(R.layout.tour_layout, null);
        image1 = (ImageView) tourPage1.findViewById(R.id.image_tour);
        image1.setBackgroundResource(R.drawable.tour2);
        
        tourPage2 = getActivity().getLayoutInflater().inflate(R.layout.tour_layout, null);	
        image2 = (ImageView) tourPage2.findViewById(R.id.image_tour);
        image2.setBackgroundResource(R.drawable.tour3);
        
        // tourPage4, shown at position 3, gets tour5; no tour4 drawable is set here.
        tourPage4 = getActivity().getLayoutInflater().inflate(R.layout.tour_layout, null);
        image4 = (ImageView) tourPage4.findViewById(R.id.image_tour);
        image4.setBackgroundResource(R.drawable.tour5);
        
	    tourPage5 = getActivity().getLayoutInflater().inflate(R.layout.tour_layout, null);	
	    image5 = (ImageView) tourPage5.findViewById(R.id.image_tour);
        image5.setBackgroundResource(R.drawable.tour6);
        
        tourPage6 = getActivity().getLayoutInflater().inflate(R.layout.tour_layout, null);
        image6 = (ImageView) tourPage6.findViewById(R.id.image_tour);
        image6.setBackgroundResource(R.drawable.tour7);
        
	    tourPage7 = getActivity().getLayoutInflater().inflate(R.layout.tour_layout, null);	
	    image7 = (ImageView) tourPage7.findViewById(R.id.image_tour);
        image7.setBackgroundResource(R.drawable.tour8);
        
        // The skip button lives in the activity's header rather than rootView, so it is found
        // through SlidingMain.main. Its listener is set again on every onCreateView.
        SlidingMain.main.findViewById(R.id.new_header_main_skip_btn).setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				
				// Sets the same skip and search visibility as onDestroyView before replacing the
				// content.
				SlidingMain.main.findViewById(R.id.new_header_main_skip_btn).setVisibility(View.GONE);
				SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);
				
				Fragment swipe = new SwipeyPACircleActivity();
			    SlidingMain.main.switchContent(swipe);
				
			}
        });
        
       
        return rootView;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// onResume runs after onCreateView, so these header settings are what shows while the tour
    	// is on screen.
    	SlidingMain.main.text_header.setText("Take A Tour");
    	SlidingMain.main.findViewById(R.id.new_header_main_skip_btn).setVisibility(View.VISIBLE);
    	SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
    }	
    
    public void onDestroyView()
    {
    	super.onDestroyView();
    	
    	
    	
    	// Any exception is swallowed, so a failed lookup or an unset image field does not
    	// interrupt teardown.
    	try
    	{
    		
       		SlidingMain.main.findViewById(R.id.new_header_main_skip_btn).setVisibility(View.GONE);
    		SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);
    		
       		 
    		 // Resource 0 removes each page's background drawable from the retained page views.
    		 image0.setBackgroundResource(0);
    		 image1.setBackgroundResource(0);
    		 image2.setBackgroundResource(0);
    		 image4.setBackgroundResource(0);
    		 image5.setBackgroundResource(0);
    		 image6.setBackgroundResource(0);
    		 image7.setBackgroundResource(0);
    		 
    	}
       	catch(Exception e)
    	{
    		
    	}
    	
	     
 
    }
    
}
