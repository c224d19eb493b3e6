package sg.normetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A text field for several recipients separated by getSeperator(): suggestions are for the entry
 * being typed, and a chosen suggestion replaces only that entry.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	private static final String SEPERATOR = ";";

	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The string between two recipients. */
	public String getSeperator() {
		return SEPERATOR;
	}

	@Override
	public boolean enoughToFilter() {
		return currentEntry().length() >= getThreshold();
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering(currentEntry(), keyCode);
	}

	@Override
	protected void replaceText(CharSequence text) {
		String all = getText().toString();
		int start = all.lastIndexOf(SEPERATOR) + 1;
		String before = all.substring(0, start);
		if (start > 0) {
			before = before + " ";
		}
		String replaced = before + text + SEPERATOR + " ";
		clearComposingText();
		setText(replaced);
		setSelection(replaced.length());
	}

	/** The text after the last separator, trimmed. */
	private String currentEntry() {
		String all = getText().toString();
		return all.substring(all.lastIndexOf(SEPERATOR) + 1).trim();
	}
}
