/*
 * Static helpers for the data layer: MD5 hex hashing, duration and date text, bitmap effects and
 * resizing, DES byte encryption, stream copying and reading, an email check, cache cleanup, SIM
 * state and current-time strings. The methods do not call one another and are independent except
 * for two links: SHADOW_PAINT, which createShadow rebuilds on each call, and KEY_STRING, which
 * encrypt and decrypt both use, so decrypt only restores bytes produced by encrypt.
 * getRoundedCornerBitmap and createShadow recycle the bitmap passed in, so callers must not draw
 * or reuse it afterwards; the other bitmap methods leave their input alone.
 */
package sg.normetec.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	/**
	 * Chunk size in bytes (4096) that copyStream reads and writes per loop pass.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	
	/**
	 * Key material for both encrypt and decrypt; changing it makes bytes encrypted earlier
	 * undecryptable.
	 */
	private static final String KEY_STRING = "CHANGEME";

	/**
	 * Hashes the string's bytes (platform default charset) with MD5 and returns the digest as
	 * lowercase hex, or null if MD5 is not available; a null key throws NullPointerException.
	 */
	public static String hashString(String key) {
        
	    String retorno = null;
	    
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(key.getBytes());
	        // Signum 1 reads the digest as a non-negative number, so a digest with its top bit set
	        // does not give a minus sign in the hex text.
	        BigInteger bi = new BigInteger(1, digest.digest());
	        retorno = bi.toString(16);
	        
	    } catch (NoSuchAlgorithmException e) {}
	    
	    return retorno;
    }
	
	/**
	 * Format ms to time
	 * 
	 * @param ms
	 * @param padd
	 * @return
	 */
	public static String formatDurationFromMs(long ms, boolean padd) {
		// This starting value is always replaced by one of the four branches below.
		String duration = "0:00";
		long seconds = (ms / 1000);
		long sec = seconds % 60;
		// Minutes within the current hour; e.g. 3725000 ms gives seconds 3725, sec 5, min 2, hrs
		// 1.
		long min = seconds % 3600 / 60;
		long hrs = seconds / 3600;

		// With padd, 3725000 ms gives "01:02:05" and 65000 ms gives "01:05"; without it they give
		// "1:2:05" and "1:05", since only seconds are always two digits.
		if (padd) {
			if (hrs > 0) {
				duration = String.format("%02d:%02d:%02d", hrs, min, sec);
			} else {
				duration = String.format("%02d:%02d", min, sec);
			}
		} else {
			if (hrs > 0) {
				duration = String.format("%d:%d:%02d", hrs, min, sec);
			} else {
				duration = String.format("%d:%02d", min, sec);
			}
		}
		return duration;
	}
	
	/**
	 * Returns a copy of the bitmap with corners rounded by the given radius in pixels and
	 * transparent outside them, then recycles the input.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
	      
	    // ARGB_4444 keeps an alpha channel, needed for the transparent corners, at 4 bits per
	    // channel.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
	    Canvas canvas = new Canvas(output);

	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = pixels;

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xffFFFFFF);
	    // Paints an opaque rounded rectangle as a mask; the colour only matters through its alpha.
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    // SRC_IN keeps the source bitmap only where the mask is already drawn, so pixels outside
	    // the rounded shape stay transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    
	    //get rid of the unrouded image
	    bitmap.recycle();

	    return output;
	} 
	
	/**
	 * Draws the bitmap at the top-left of a canvas 10 px wider and taller and fills the bottom and
	 * right 10 px strips with a gray-to-white gradient; the input is not recycled.
	 */
	public static Bitmap shadowBitmap(Bitmap srcBitmap) {  
	   // Get the dimensions of the bitmap
	   int width = srcBitmap.getWidth();
	   int height = srcBitmap.getHeight();

	   // Set the gap space for the dynamic background
	   int refGap = 10;

	   // Create a Bitmap object for reflection
	   Bitmap refBitmap = Bitmap.createBitmap(width+refGap, height+refGap,
	    Bitmap.Config.ARGB_8888);

	   // Gradient runs gray to white over the 10 px gap and clamps beyond it; rotating its matrix
	   // by -90 degrees turns its direction.
	   LinearGradient shader = new LinearGradient(0, 0, width,
	    refGap, Color.GRAY, Color.WHITE, Shader.TileMode.CLAMP);       

	   // Rotate
	   Matrix matrix = new Matrix();
	   shader.getLocalMatrix(matrix);
	   matrix.preRotate(-90);
	   shader.setLocalMatrix(matrix);

	   Paint shadowPaint = new Paint();
	   shadowPaint.setShader(shader);
	        
	   Canvas canvas= new Canvas(refBitmap);

	   // Draw the original bitmap.
	   canvas.drawBitmap(srcBitmap, 0, 0, null);

	   // Draw the reflection.
	   canvas.drawRect(0,height, width, height + refGap, shadowPaint);
	        
	   // A second paint with the same shader fills the right-hand strip, which overlaps the bottom
	   // strip at the corner.
	   Paint shadowPaint1 = new Paint();
	   shadowPaint1.setShader(shader);
	        
	   canvas.drawRect(width, 0, width + refGap, height + refGap, shadowPaint1);
	        
	   return refBitmap;
	}
	
	/**
	 * SHADOW_RATIO sets the shadow margin as a share of each side; SHADOW_COLOR is the near-opaque
	 * black of the shadow layer.
	 */
	static final float SHADOW_RADIUS = 8.5f;
    static final double SHADOW_RATIO = 0.07;
    static final int SHADOW_COLOR = 0xEE000000;

    /**
     * Shared paint that createShadow replaces on every call, even when it then returns null for a
     * null bitmap.
     */
    static Paint SHADOW_PAINT = null;
    /**
     * Returns a larger bitmap with the original at the top-left and a blurred black shape offset
     * down and right behind it, recycling the original.
     */
    public static Bitmap createShadow(Bitmap originBitmap, float roudedRadius) {
        SHADOW_PAINT = new Paint();
        SHADOW_PAINT.setShadowLayer(4.250f, 0, 0, SHADOW_COLOR);
        SHADOW_PAINT.setAntiAlias(true);
        SHADOW_PAINT.setFilterBitmap(true);
        SHADOW_PAINT.setColor(Color.BLACK);
        SHADOW_PAINT.setStyle(Paint.Style.FILL);

        if (originBitmap == null)
            return null;

        final float bitmapWidth = originBitmap.getWidth();
        final float bitmapHeight = originBitmap.getHeight();
        Bitmap shadowBitmap;
        final Canvas c = new Canvas();

        // Margins are truncated to ints; a 200x100 bitmap gives wShadow 14 and hShadow 7, so the
        // result is 214x107.
        int wShadow = (int) (originBitmap.getWidth() * Util.SHADOW_RATIO);
        int hShadow = (int) (originBitmap.getHeight() * Util.SHADOW_RATIO);

        shadowBitmap = Bitmap.createBitmap(originBitmap.getWidth() + wShadow,
                originBitmap.getHeight() + hShadow, Bitmap.Config.ARGB_8888);

        c.setBitmap(shadowBitmap);

        RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
        // The shadow shape is the original's size shifted by the margins, so it shows only past
        // the bottom and right edges once the original is drawn over it.
        RectF dst = new RectF(wShadow, hShadow, bitmapWidth + wShadow, bitmapHeight + hShadow);

        // A radius of exactly 0 picks a plain rectangle; any other value rounds the shadow's
        // corners.
        if (roudedRadius != 0) {
            c.drawRoundRect(dst, roudedRadius, roudedRadius, SHADOW_PAINT);
        } else {
            c.drawRect(dst, SHADOW_PAINT);
        }

        // Drawn after the shadow so the original covers the overlapping area; a null source
        // rectangle means the whole bitmap.
        c.drawBitmap(originBitmap, null, src, null);

        originBitmap.recycle();

        return shadowBitmap;
    }
	
	
	/**
	 * Formats with the FULL date style of the default locale, so the text changes with the device
	 * language.
	 */
	public static String convertDateToString(Date myDate)
	{
		//create a new formatter for dates 
		DateFormat myDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		//use the formatter to format the date you want in the format prescribed
		String myString = myDateFormat.format(myDate);
		return myString;
	}
	
	/**
	 * Parses text in the FULL date style of the default locale and returns null when parsing
	 * fails.
	 */
	public static Date convertStringToDate(String myString)
	{
		//create a new formatter for dates 
		DateFormat myDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		//now use the formatter to convert your string to a Date
		Date myDate = null;
		try {
			myDate = myDateFormat.parse(myString);
		} catch (ParseException e) {
		}
		return myDate;
	}
	
	/**
	 * Copies until end of stream in IO_BUFFER_SIZE chunks; neither stream is flushed or closed
	 * here, so the caller keeps ownership of both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
    
    // DES with the fixed key
    public static byte[] encrypt(byte[] raw) {
        byte[] encrypted = null;
        if (raw != null) {
            try {
                // The key bytes come from the platform default charset; "DES" alone leaves mode
                // and padding to the provider defaults, and decrypt uses the same settings.
                Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encrypted = cipher.doFinal(raw);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encrypted;
    }

    /**
     * Reverses encrypt; returns null for null input, and for bytes not produced with the same key
     * and settings, since doFinal then throws.
     */
    public static byte[] decrypt(byte[] encrypt) {
        byte[] original = null;
        if (encrypt != null) {
            try {
                Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                original = cipher.doFinal(encrypt);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return original;
    }
    
    /**
     * Reads the whole stream as UTF-8 text and closes it; returns "" for a null stream or on any
     * read error.
     */
    public static String convertStreamToString(InputStream is)
    {
        String contents = "";
        if (is != null) { // if got data stream
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                return "";
            } finally {
                // Runs on both success and failure, so the stream is closed even when the
                // IOException path returns "".
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            contents = writer.toString();
        }

        return contents;
    }
	
	/**
	 * Scales the image by one factor so it fits inside the box while keeping its aspect ratio;
	 * note height comes before width in the parameters.
	 */
	public static Bitmap resize_to_fit_in(Bitmap image, int sizeHeight, int sizeWidth){
		
		int w = image.getWidth();
        int h = image.getHeight();
        float sW = (float)sizeWidth/w;
        float sH = (float)sizeHeight/h;
        // Keeps the smaller factor; a 400x200 image into width 100 and height 100 gives sW 0.25
        // and sH 0.5, so both become 0.25 and the result is 100x50.
        if (sW > sH)
        	sW = sH;
        else
        	sH = sW;
        
        Matrix matrix = new Matrix();
        matrix.postScale(sW, sH);
		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
	
		return resizedBitmap;
	}
	
	/**
	 * Scales each axis to the requested size independently, so the aspect ratio changes when the
	 * ratios differ; a 400x200 bitmap to 100x100 uses 0.25 across and 0.5 down.
	 */
	public static Bitmap resizeBimap(Bitmap bitmap, int newWidth, int newHeight){

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizeBitmap;
	}
	
	/**
	 * Scales the bitmap until it covers the target size, keeping aspect ratio, then keeps the
	 * top-left newWidth by newHeight region.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int newWidth, int newHeight){
	        
		Bitmap scaleBitmap = null;
	        
	    // True when the source is relatively taller than the target; a 200x400 source into 100x100
	    // compares 20000 with 40000, so it is scaled to 100x200.
	    if(bitmap.getWidth() * newHeight < bitmap.getHeight() * newWidth){
	        // Integer division rounds down, but the taller case keeps the scaled height at least
	        // newHeight, so the crop stays inside the bitmap; the else branch does the same for
	        // width.
	        scaleBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, bitmap.getHeight()*newWidth/bitmap.getWidth(), true);
	    }
	    else{
	        scaleBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*newHeight/bitmap.getHeight(), newHeight, true);
	    }
	 
	    Bitmap cropedBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, newWidth, newHeight);
	    // Only the scaled intermediate is recycled, and only when it is not the bitmap being
	    // returned; the input bitmap is left to the caller.
	    if (cropedBitmap != scaleBitmap) {
	        scaleBitmap.recycle();
	    }
	    
	    return cropedBitmap;
	}
	
	
	public static boolean isEmail(String email)
	{
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/** 
     * Delete the files older than numDays days from the application cache 
     * 0 means all files. 
     * @param dir -> cache dir 
     * @param numDays 
     */  
	public static int clearCacheFolder(final File dir, final int numDays) {  
          // Count of deleted files and directories, summed over all levels of recursion.
          int deletedFiles = 0;  
          if (dir!= null && dir.isDirectory()) {  
              // Any exception, including the NullPointerException when listFiles returns null,
              // ends the loop and the count gathered so far is returned.
              try {  
                 for (File child:dir.listFiles()) {  

                     //first delete subdirectories recursively   
                     if (child.isDirectory()) {  
                    	 // Subdirectories are emptied first because a directory can only be
                    	 // deleted once empty.
                    	 deletedFiles += clearCacheFolder(child, numDays);  
                     }  

                     //then delete the files and subdirectories in this dir   
                     //only empty directories can be deleted, so subdirs have been done first   
                     if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {  
                         if (child.delete()) {  
                        	 deletedFiles++;  
                         }  
                     }  
                 }  
             }  
             catch(Exception e) {  
             }  
         }  
         return deletedFiles;  
     }  

    /** 
     * Delete all cache files older than numDays days 
     * @param context 
     * @param numDays 
     */  
	public static void clearCache(final Context context, final int numDays) {  
         // Applies the age rule to the app's cache directory and drops the deletion count.
         clearCacheFolder(context.getCacheDir(), numDays);
     }  
	
	
	/**
	 * True only for SIM_STATE_READY; every other state, including values not listed in the switch,
	 * leaves result false.
	 */
	public static boolean checkSimCardState(Context context) {
	    boolean result = false;
	    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    int simState = telMgr.getSimState();
	    switch (simState) {
	    case TelephonyManager.SIM_STATE_ABSENT:
	        result = false; // is not ready
	        break;
	    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
	        result = false; // is not ready
	        break;
	    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
	        result = false; // is not ready
	        break;
	    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
	        result = false; // is not ready
	        break;
	    case TelephonyManager.SIM_STATE_READY:
	        result = true;
	        break;
	    case TelephonyManager.SIM_STATE_UNKNOWN:
	        result = false;
	        break;
	    }
	    return result;
	}
	
	/**
	 * Current time in the default locale and time zone as abbreviated month, day, year, 24-hour
	 * time and an AM/PM marker.
	 */
	public static String getNowTime(Context context) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy HH:mm:ssaa");
		
		return df.format(c.getTime());
	}
	
	/**
	 * Current time as milliseconds since the Unix epoch in decimal text.
	 */
	public static String getNowTimeMillis(Context context) {
		Calendar c = Calendar.getInstance();
		
		String time = c.getTimeInMillis()+"";
		return time;
	}
	
}
