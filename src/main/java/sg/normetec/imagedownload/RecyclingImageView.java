package sg.normetec.imagedownload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of the full-screen photo viewers, which an ImageWorker fills; the viewers let go of
 * its picture with setImageDrawable(null) when they close.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
