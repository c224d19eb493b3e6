/*
 * Plain stand-in for ZXing's CaptureActivity, the camera scanner (no registry serves it and there
 * is no camera here): a screen, built in code without any app resource, where the code's text is
 * typed; its button hands the text back as the scan result (extras SCAN_RESULT and
 * SCAN_RESULT_FORMAT, RESULT_OK). Back cancels (RESULT_CANCELED).
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView label = new TextView(this);
		label.setText("Type the code's text:");
		layout.addView(label);

		final EditText code = new EditText(this);
		code.setSingleLine(true);
		layout.addView(code, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button scan = new Button(this);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("SCAN_RESULT", code.getText().toString());
				result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
				setResult(RESULT_OK, result);
				finish();
			}
		});
		layout.addView(scan);

		setContentView(layout);
	}
}
