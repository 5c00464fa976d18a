/*
 * Turns a feed-style date string into a relative "N units ago" text drawn from string resources.
 * humanTime parses the date and measures elapsed seconds, minutes, hours, days, 30-day months and
 * calendar years against now. It then reports the largest unit that is above zero, with years
 * checked first and seconds last. The day, month and year helpers can also be used on their own.
 */
package com.evdaria.chromecastapps;

import android.content.Context;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util
{
	private static String userIpLocation;

	public static String humanTime(Context context, String date)
	{
		String convTime = "";

		// The pattern uses a US locale for day and month names; unparseable input prints the stack
		// trace and returns the empty string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    	long seconds = 0;
	    try
	    {

	        Date past = dateFormat.parse(date);
	        SimpleDateFormat formattee = new SimpleDateFormat("HH:mm");
	        String timeFormat = formattee.format(past);

	        Timestamp timeStampDate = new Timestamp(past.getTime());
	        Timestamp now = new Timestamp(new Date().getTime());

	        seconds = now.getTime()/1000 - timeStampDate.getTime()/1000;
	        long minutes = 0;
	        int hours = 0;
	        int days = 0;
	        int months = 0;
	        int years = 0;

	        minutes = seconds / 60;
	        hours = (int) (seconds / 3600);
	        // daysBetween counts a partial day as a whole day, so 1 is subtracted. For example, 90
	        // minutes ago gives daysBetween 1, so days 0, months 0 and years 0, and hours =
	        // 5400/3600 = 1 selects the hours text.
	        days = daysBetween(past, new Date())-1;
	        months = monthsBetween(past, new Date());
	        years = yearsBetween(past, new Date());
	        
	        
	         String time = null;

	        if(years <= 0)
	        {
	        	if(months <= 0)
	            {
	        		if (days <= 0)
	                {  
	        			if (hours <= 0)
	                    {
	                    	if (minutes <= 0)
	                    	{
	                    		// Zero or negative elapsed seconds, as with a future date, yields
	                    		// the empty string.
	                    		time = seconds > 0 ? context.getString(R.string.seconds_ago).replace("%d", Long.toString(seconds)) : "";
	                    	}
	                    	else
	                    	{
	                        time = minutes > 0 ? context.getString(R.string.minutes_ago).replace("%d", Integer.toString((int)minutes)) : "";
	                    	}
	                    }
	                	else
                    	{
	                	time = hours > 0 ? context.getString(R.string.hours_ago).replace("%d", Integer.toString(hours)) : "";
                    	}
	                }
	        		else
                	{
		                time = days > 0 ? context.getString(R.string.day_ago).replace("%d", Integer.toString(days)) : "";
                	}
                }
        		else
            	{
            		time = months > 0 ? context.getString(R.string.months_ago).replace("%d", Integer.toString(months)) : "";
            	}
            }
        	else
        	{
        		time = years > 0 ? context.getString(R.string.years_ago).replace("%d", Integer.toString(years)) : "";
        	}
	        convTime = time;

	    } 
	    catch (ParseException e) 
	    { 
	        e.printStackTrace();
	    }
	    
		return convTime;
	}
		
	/**
	 * Counts how many 24-hour steps from date_past are needed to reach or pass date_present, on a
	 * copy so the argument is unchanged. For example, 25 hours apart gives 2, and a past date
	 * equal to or later than the present gives 0.
	 */
	public static int daysBetween(Date date_past, Date date_present)
	{
		Date date = (Date)date_past.clone();
		int days = 0;
		while(date.before(date_present))
		{
		  date.setTime(date.getTime()+86400000);
		  days++;
		}
		
		return days;
	}

	public static int monthsBetween(Date date_past, Date date_present)
	{
		int months = 0;
		
		long diff = date_present.getTime() - date_past.getTime();
		// 30-day months
		months = (int) (diff / 1000 / 2592000);
		
		return months;
	}

	  /**
	   * Counts completed calendar years, lowering the year difference by one when the later date's
	   * month and day fall before the earlier date's. For example, month 5 day 20 of one year
	   * against month 5 day 10 of the next gives 1-1 = 0.
	   */
	  public static int yearsBetween(Date date1, Date date2) {
	    Calendar cal1 = getCalendar(date1);
	    Calendar cal2 = getCalendar(date2);
	    
	    int years = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
	    if ( cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH) || 
	        (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) > cal2.get(Calendar.DAY_OF_MONTH)) ){
	      years--;
	    }
	    return years;
	  }
	  
	  public static Calendar getCalendar(Date date) {
	    // US-locale calendar in the default time zone, so year, month and day follow local time.
	    Calendar cal = Calendar.getInstance(Locale.US);
	    cal.setTime(date);
	    return cal;
	  }

}
