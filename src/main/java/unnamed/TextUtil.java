package unnamed;

/**
 * Cong cu xu ly van ban.
 * Dinh dang thoi gian, chuoi.
 */
public final class TextUtil {
	
	// thay the tat ca chuoi tieu the bang chuoi khac
	public static String replaceAll(String text, String find, String repl) {
		StringBuffer out = new StringBuffer();
		int p = 0;
		
		// Example: ("a-b-c", "-", "+") gives "a+b+c".
		while ((p=text.indexOf(find)) != -1) {
			out.append(text.substring(0, p) + repl);
			
			text = text.substring(p +find.length());
		}
		out.append(text);
	
		return out.toString();
	}
	
	// doi thoi gian
	public static String formatDateTime(final int seconds) {
		String dt = "";
		// The stamp is in seconds; the widening to long before multiplying by 1000 avoids int
		// overflow.
		long ti = seconds;
		ti *=1000;
		
		java.util.Calendar now = java.util.Calendar.getInstance();
		
		// Always shown in GMT+7, whatever the device time zone.
		now.setTimeZone(java.util.TimeZone.getTimeZone("GMT+7"));
		now.setTime(new java.util.Date(ti));
		
		int h = now.get(java.util.Calendar.HOUR_OF_DAY);
		int m = now.get(java.util.Calendar.MINUTE);
		
		int dayNum = now.get(java.util.Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, hence + 1.
		int month = now.get(java.util.Calendar.MONTH)+1;
		int year = now.get(java.util.Calendar.YEAR);
		
		dt = dayNum+"/" + month+"/"+year+" "+h+"h";
		return dt;
	}
	
	// chen dau cham phan cach hang nghin
	public static String formatThousands(long value) {
		String text = "";
		
		// Example: 1234567 gives "1.234.567" and 5000 gives "5.000".
		long group = value %1000;
		long limit = value /1000 +1;
		// At most limit + 1 passes, enough for one group per division by 1000.
		for( int j = 0;j < limit;j++ ) {
			if( value < 1000 ) {
				text = value + text;
				
				break;
			}
			
			group =value %1000;
			
			if( group == 0 ) {
				text = ".000"+text;
			} else if( group < 10 ) {
				text = ".00"+group+text;
			} else if( group < 100 ) {
				text = ".0"+group+text;
			} else {
				text = "." +group+text;
			}
			
			value /=1000;			
		}
		
		return text;
	}
	
	public static String formatDuration(final int timeInSec) {
		String r = "";
		int time = timeInSec;
		int min = 0;
		// Thresholds are strict: 60 seconds stays 0 minutes and is shown as "1ph".
		if( time > 60 ) {
			min = time /60;
		}
		int h = 0;
		// Example: 3700 seconds is 61 minutes, so 1 hour 1 minute gives "1h1'".
		if( min >= 60 ) {
			h = min /60;
			min %=60;
		}
		int d = 0;
		if( h >= 24 ) {
			d = h/24;
			h %=24;
		}
		
		if( d > 0 ) {
			r += d;
			r += "d";
			
			r += h + "h";
			
		} else {
			if( h > 0 ) {
				r += h;
				r += "h";
				
				r += min +"\'";
			} else {
				if( min == 0 ) {
					min = 1;
				}
				r += min  + "ph";
			}
		}
		
		return r;
	}
}
