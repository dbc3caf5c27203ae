/*
 * Static helpers that turn epoch-millisecond timestamps into display strings and check a stored
 * do-not-disturb window. Most formatters build boundaries such as today's midnight from a fresh
 * Calendar in the default time zone, compare the timestamp against them from the most recent down,
 * and pick a SimpleDateFormat pattern or a fixed word. isInDisturbTime reads its on/off flag and
 * start and end times from the "setting" preferences and compares them with the current hour and
 * minute.
 */
package com.valrirel.fangyan.act;

import android.content.Context;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTools {
    private static final String TAG = TimeTools.class.getSimpleName();
    /**
     * Private constructor; the class only holds static methods.
     */
    private TimeTools() {

    }

    //非当年显示年
    public static String getTimeTextDiffTodayYear(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (timestamp >= c.getTimeInMillis()) {// 当天
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            return format.format(date);
        } else {
            // A fresh Calendar is needed because the previous one was already truncated to today's
            // midnight; month 0 and day 1 give January 1 at 00:00 of the current year.
            c = Calendar.getInstance();
            c.set(Calendar.MONTH, 0);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (timestamp >= c.getTimeInMillis()) {// 当年
                SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                return format.format(date);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                return format.format(date);
            }
        }
    }
    /**
     * 非当年显示年
     */
    public static String getTimeTextDiffYear(long timestamp) {
        // Same January 1 cutoff as above, but the time of day is always shown; the year is added
        // only for timestamps before that cutoff.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (timestamp >= c.getTimeInMillis()) {// 当年
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            return format.format(new Date(timestamp));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(new Date(timestamp));
        }
    }

    /**
     * 非当年显示年
     */
    public static String getTimeTextDiffYear2(long timestamp) {
        // Same cutoff as getTimeTextDiffYear, but with Chinese date units and seconds in both
        // patterns.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (timestamp >= c.getTimeInMillis()) {// 当年
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm:ss");
            return format.format(new Date(timestamp));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            return format.format(new Date(timestamp));
        }
    }
    public static String getTimeTextDiffYear3(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Always prints the full year, month and day, whatever year the timestamp is in.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(new Date(timestamp));
    }
    /**
     * Checks today, then yesterday and the day before as fixed words, then falls back to a
     * month-day or full date.
     */
    public static String getTimeText(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long todayTime = c.getTimeInMillis();
        if (timestamp >= todayTime) {// 当天
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            return format.format(date);
        } else {
            c = Calendar.getInstance();
            // Lenient Calendar normalises out-of-range days: on the 1st of a month, day 0 becomes
            // the last day of the previous month, so yesterday's midnight stays right across month
            // and year ends.
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long yestodayTime = c.getTimeInMillis();
            // Each window is half-open: yesterday covers from yesterday 00:00 up to but not
            // including today 00:00.
            if (timestamp >= yestodayTime && timestamp < todayTime) {
                return "昨天";
            } else {
                c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 2);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (timestamp >= c.getTimeInMillis() && timestamp < yestodayTime) {
                    return "前天";
                } else {
                    c = Calendar.getInstance();
                    c.set(Calendar.MONTH, 0);
                    // Timestamps at or after this boundary print as MM-dd, earlier ones as
                    // yyyy-MM-dd.
                    c.set(Calendar.DAY_OF_MONTH, 0);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    if (timestamp >= c.getTimeInMillis()) {// 当年
                        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                        return format.format(date);
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        return format.format(date);
                    }
                }
            }
        }
    }

    /**
     * Same sequence as getTimeText without the day-before case, returning a word for today as well
     * as yesterday.
     */
    public static String getTimeTextNowToday(long timestamp) {
        Date date = new Date(timestamp);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long todayTime = c.getTimeInMillis();
        if (timestamp >= todayTime) {// 当天
        	return "今天";
        } else {
            c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long yestodayTime = c.getTimeInMillis();
            if (timestamp >= yestodayTime && timestamp < todayTime) {
            	 return "昨天";
            } else {
                c = Calendar.getInstance();
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DAY_OF_MONTH, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (timestamp >= c.getTimeInMillis()) {// 当年
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                    return format.format(date);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    return format.format(date);
                }
            }
        }
    }
    
    /**
     * Both times are stored as "hour-minute" strings split on "-", for example "22-30"; a value
     * without "-" throws ArrayIndexOutOfBoundsException and non-numeric parts throw
     * NumberFormatException. Returns false when the mode is off or either time is blank.
     */
    public static boolean isInDisturbTime(Context mContext){
    	SPUtils mSpUtils=new SPUtils("setting", mContext);
    	//首先查看是否开启勿扰模式
    	boolean mIsOpen=Boolean.parseBoolean((String) mSpUtils.get("disturb_open", "false"));
    	Log.i(TAG, "isOpen:"+mIsOpen);
    	if (!mIsOpen) {
    		return false;
    	}
    	String mStartTime=(String) mSpUtils.get("disturb_startTime", "");
    	String mEndTime=(String) mSpUtils.get("disturb_endTime", "");
    	Log.i(TAG, "startTime:"+mStartTime+",endTime:"+mEndTime);
    	if (mStartTime==null||mEndTime==null||mStartTime.trim().length()==0||mEndTime.trim().length()==0) {
			return false;
		}
    	//解析出开始时间
    	
    	int startHour=-1;
    	int startMin=-1;
    	if (mStartTime!=null) {
    		String[] mStartSplitArray=mStartTime.split("-");
    		startHour=Integer.parseInt(mStartSplitArray[0]);
    		startMin=Integer.parseInt(mStartSplitArray[1]);
    	}
    	Log.i(TAG, "startHour:"+startHour+",startMinute:"+startMin);
    	int endHour=-1;
    	int endMin=-1;
    	if (mEndTime!=null) {
    		String[] mEndSplitArray=mEndTime.split("-");
    		endHour=Integer.parseInt(mEndSplitArray[0]);
    		endMin=Integer.parseInt(mEndSplitArray[1]);
    	}
    	Log.i(TAG, "endHour:"+endHour+",endMinute:"+endMin);
    	Calendar mCurTime=Calendar.getInstance();
    	int curHour=mCurTime.get(Calendar.HOUR_OF_DAY);
    	int curMin=mCurTime.get(Calendar.MINUTE);
    	Log.i(TAG, "nowHour:"+curHour+",nowMinute:"+curMin);
    	//判断开始时间是否在结束时间之后(将结束时间算作第二天)
    	boolean isCross=false;
		// isCross is true when the end is earlier in the day than the start, making the window run
		// past midnight; equal start and end count as not crossing.
		if (endHour>startHour) {
			isCross=false;
		} else if (endHour==startHour) {
			if (endMin<startMin) {
				isCross=true;
			}
		} else if (endHour<startHour) {
			isCross=true;
		}
		// Overnight window, both ends inclusive. Example with 22:30 to 07:00: 23:10, 22:30, 03:00
		// and 07:00 are inside, while 07:01 and 12:00 fall through to false.
		if (isCross) {
			//开始时间在结束时间之后(接近24点免打扰)
			if (curHour>startHour) {
				//说明一定在开始时间之后了
				return true;
			} else if (curHour==startHour) {
				//判断当前分钟是否大于等于开始时间，或同一小时内小于等于结束时间
				if (curMin>=startMin||(curHour==endHour&&curMin<=endMin)) {
					//已经超过或等于设定的开始时间了
					return true;
				}
			} else if (curHour<endHour) {
				return true;
			} else if(curHour==endHour){
				//判断当前分钟是否小于等于结束时间
				if (curMin<=endMin) {
					return true;
				}
			}
		} else {
			//开始时间在结束时间之前(正常免打扰)
			if ((curHour>startHour)&&(curHour<endHour)) {
				return true;
			} else if ((curHour==startHour)||(curHour==endHour)) {
				if (curHour==startHour) {
					//判断当前分钟是否大于等于开始时间
					if (curMin>=startMin) {
						//已经超过或等于设定的开始时间了
						if (curHour==endHour) {
							//判断当前分钟是否小于等于结束时间
							if (curMin<=endMin) {
								return true;
							}
						} else {
							return true;
						}
					}
				} else if (curHour==endHour) {
					//判断当前分钟是否小于等于结束时间
					if (curMin<=endMin) {
						if (curHour==startHour) {
							//判断当前分钟是否大于等于开始时间
							if (curMin>=startMin) {
								//已经超过或等于设定的开始时间了
								return true;
							}
						} else {
							return true;
						}
					}
				}
			} else if((curHour<startHour)||(curHour>endHour)){
				return false;
			}
		}
    	// Reached for any time outside the window.
    	return false;
    	
    }
}
