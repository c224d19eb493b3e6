/*
 * Gallery that enlarges its selected item and shrinks the previously selected one back. Every
 * constructor installs the same selection listener, which remembers the last selected item view in
 * lastSelectedView and resizes views with the static factors TreatAndDeals.addedWidth and
 * addedHeight. The unselected sizes equal those the treats adapter in TreatAndDeals gives each new
 * item, so a deselected item returns to its built size.
 */
package sg.normetec.treatanddeals;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.normetec.R;
import sg.normetec.data.TreatsResult;

public class TreatsCircleGallery extends Gallery 
{
	TreatsResult result;
	/**
	 * Null until the first selection, so the first call only enlarges.
	 */
	View lastSelectedView = null;
	public TreatsCircleGallery(Context context, TreatsResult result) {
		super(context);
		this.result = result;
		initiateAdapter(context);
	}
	
	/**
	 * Used when the gallery is inflated from a layout; result stays null on this path.
	 */
	public TreatsCircleGallery(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		initiateAdapter(context);
	}
	
	public TreatsCircleGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs, defStyle);
		initiateAdapter(context);
	}
	
	private void initiateAdapter(Context context) {
		// Items align to the top, so taller selected items grow downward.
		this.setGravity(Gravity.TOP);
		
		// enlarge the selected item and shrink the previously selected one back
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The previous item is first reset to the adapter's unselected sizes, 2 title
				// lines and 10/30 padding.
				if(lastSelectedView != null)
				{
					LinearLayout layout1 = (LinearLayout) lastSelectedView.findViewById(R.id.item_original_price_layout);
					LinearLayout layout2 = (LinearLayout) lastSelectedView.findViewById(R.id.item_image_layout);
					LinearLayout layout3 = (LinearLayout) lastSelectedView.findViewById(R.id.item_price_bottom_layout);
					LinearLayout layout4 = (LinearLayout) lastSelectedView.findViewById(R.id.item_title_layout);
					LinearLayout.LayoutParams layoutParamsprice = new LinearLayout.LayoutParams((int)(170*TreatAndDeals.addedWidth),(int)(37*TreatAndDeals.addedHeight));
					layout1.setLayoutParams(layoutParamsprice);
					
					LinearLayout.LayoutParams layoutParamsbottomprice = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(60*TreatAndDeals.addedHeight));
					layout3.setLayoutParams(layoutParamsbottomprice);
					
					LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(120*TreatAndDeals.addedHeight));
					layout2.setLayoutParams(layoutParamsImage);
					
							
					LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(60*TreatAndDeals.addedHeight));
					layout4.setLayoutParams(layoutParamsTitle);
					
					TextView details = (TextView) lastSelectedView.findViewById(R.id.treats_detail);
					details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					details.setSingleLine(false);
					details.setEllipsize(TextUtils.TruncateAt.END);
					details.setMaxLines(2);
					details.setMinLines(2);
					lastSelectedView.setPadding((int)(10*TreatAndDeals.addedWidth), (int) (30 * TreatAndDeals.addedHeight), (int)(10*TreatAndDeals.addedWidth), 0);

					lastSelectedView.setLayoutParams(new Gallery.LayoutParams((int)(250*TreatAndDeals.addedWidth), (int)(260*TreatAndDeals.addedHeight)));

				}
				
				LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.item_original_price_layout);
				LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.item_image_layout);
				LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.item_price_bottom_layout);
				LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.item_title_layout);

				// The enlarged sizes are applied next: this price box is 285x67 at 1.5/1.6 scale,
				// against 255x59 when unselected.
				LinearLayout.LayoutParams layoutParamsprice = new LinearLayout.LayoutParams((int)(190*TreatAndDeals.addedWidth),(int)(42*TreatAndDeals.addedHeight));
				layout1.setLayoutParams(layoutParamsprice);
				
				LinearLayout.LayoutParams layoutParamsbottomprice = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(60*TreatAndDeals.addedHeight));
				layout3.setLayoutParams(layoutParamsbottomprice);
				
				// The image box grows from 120 to 145 baseline height, and the title box below it
				// from 60 to 80.
				LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(145*TreatAndDeals.addedHeight));
				layout2.setLayoutParams(layoutParamsImage);
				
						
				LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams((int)(280*TreatAndDeals.addedWidth),(int)(80*TreatAndDeals.addedHeight));
				layout4.setLayoutParams(layoutParamsTitle);
				
				TextView details = (TextView) view.findViewById(R.id.treats_detail);
				details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				details.setSingleLine(false);
				details.setEllipsize(TextUtils.TruncateAt.END);
				// The selected title shows up to three lines instead of two.
				details.setMaxLines(3);
				details.setMinLines(3);
				// Wider side padding and no top padding, which lifts the enlarged item against the
				// top gravity.
				view.setPadding((int)(30*TreatAndDeals.addedWidth), 0, (int)(30*TreatAndDeals.addedWidth), 0);

				// Selected box is 340x285 at baseline, for example 510x456 at 1.5/1.6 scale.
				view.setLayoutParams(new Gallery.LayoutParams((int)(340*TreatAndDeals.addedWidth), (int)(285*TreatAndDeals.addedHeight)));
				// Remembered so the next selection can shrink it back.
				lastSelectedView = view;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		} );
	}

}
