package sg.normetec.community;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Gallery;

/**
 * Gallery of the Community screen's five-entry menu (interest groups, outlets, courses,
 * facilities, events). CommunityActivity gives it an endless adapter and starts it near the
 * middle, so it scrolls round in both directions; the centred entry is drawn fully opaque and
 * the others dimmed.
 */
public class NormeTecGallery extends Gallery
{
	public NormeTecGallery(Context context)
	{
		super(context);
		initiateGallery();
	}

	public NormeTecGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initiateGallery();
	}

	public NormeTecGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initiateGallery();
	}

	private void initiateGallery()
	{
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setSpacing(10);
		this.setUnselectedAlpha(0.6f);
	}
}
