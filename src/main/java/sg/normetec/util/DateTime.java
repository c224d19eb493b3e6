/*
 * Reformats a date-time string by parsing it with one SimpleDateFormat pattern and formatting the
 * resulting Date with another; text that fails to parse yields an empty string instead of an
 * exception.
 */
package sg.normetec.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime
{    
    @SuppressLint("SimpleDateFormat")
	public String convertDateTime(String oriDateTime, String oriFormat, String desFormat)
	{
        SimpleDateFormat format = new SimpleDateFormat(oriFormat);
        Date temp;
        
		try {
			temp = format.parse(oriDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

        SimpleDateFormat newFormat = new SimpleDateFormat(desFormat);
        
		String strConverted = newFormat.format(temp);
		
		return strConverted;
	}
}
