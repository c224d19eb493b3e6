/*
 * Runs a camera preview that needs both an open camera and a ready surface, which can arrive in
 * either order. onResume opens the camera and onPause releases it. surfaceCreated and
 * surfaceDestroyed track the surface. Whichever of the two comes second calls startPreview. The
 * overlay image is fetched once in onCreate.
 */
package sg.normetec.scan;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import sg.normetec.R;
import sg.normetec.configs.Configs;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Shows the back camera's preview with the AR image of a successful AR photo scan over it.
 * ScanMainActivity starts it with the image in the "scan_image" extra: a server path, which is
 * appended to Configs.API_URL, or a full address.
 */
public class CameraPreviewActivity extends Activity implements SurfaceHolder.Callback
{
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume starts the preview only
	 * when the surface already exists.
	 */
	private boolean surfaceReady = false;
	private ImageView arImage;
	private TextView message;
	private ImageDownloader imageDownloader;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_preview_layout);

		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview_surface);
		holder = preview.getHolder();
		holder.addCallback(this);
		// Needed for the camera preview before Android 3.0.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		arImage = (ImageView) findViewById(R.id.camera_preview_image);
		message = (TextView) findViewById(R.id.camera_preview_message);

		String image = getIntent().getStringExtra("scan_image");
		if (image != null && image.length() != 0)
		{
			// Only these two prefixes count as full addresses, so "files/a.png" becomes
			// Configs.API_URL + "files/a.png".
			if (!image.startsWith("http://") && !image.startsWith("https://"))
				image = Configs.API_URL + image;
			imageDownloader = new ImageDownloader(this);
			// Decoded at full size with placeholder 0, so the view keeps its layout content until
			// the image arrives, and keeps it if the download fails.
			imageDownloader.download(true, image, 0, arImage);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Throws when the camera is busy or unavailable and returns null when there is no back
			// camera; either way camera stays null and the message is shown.
			camera = Camera.open();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			camera = null;
		}

		if (camera == null)
		{
			message.setVisibility(View.VISIBLE);
			return;
		}
		message.setVisibility(View.GONE);
		if (surfaceReady)
			startPreview();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The camera is shared with other apps, so it is released whenever this screen leaves.
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (imageDownloader != null)
			imageDownloader.clearCache();
	}

	public void onClicked(View view)
	{
		switch (view.getId())
		{
			case R.id.camera_preview_close:
				finish();
				break;
		}
	}

	private void startPreview()
	{
		try
		{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		surfaceReady = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		if (camera != null)
		{
			// Stopped first so that startPreview attaches the holder again after its size or
			// format changes.
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		surfaceReady = false;
		// The camera itself stays open until onPause releases it.
		if (camera != null)
			camera.stopPreview();
	}
}
