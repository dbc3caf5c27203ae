/*
 * Reads a verification code from incoming SMS. When the SMS provider signals a change, onChange
 * starts loader 0 on the activity. onCreateLoader then queries unread inbox messages from the
 * given number, newest first. onLoadFinished hands the cursor to extractCode, which reports the
 * digits to the listener.
 */
package com.valrirel.fangyan.core.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SmsContentObserver extends ContentObserver  implements LoaderManager.LoaderCallbacks{
	
    private Activity activity;
    private String phoneNumber;
    private RecievePhoneCheckCodeListener listener;  

    public SmsContentObserver(Activity activity, String phoneNumber, RecievePhoneCheckCodeListener listener) {
        // A null Handler means onChange is dispatched on an arbitrary thread rather than a chosen
        // looper.
        super(null);
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Because the id is always 0, later changes reuse the loader that already exists instead
        // of creating a new query.
        activity.getLoaderManager().initLoader(0, null,this);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection args bind address to phoneNumber and read to "0", and the rows are sorted
        // by date descending so the first row is the newest message.
        return new CursorLoader(activity, Uri.parse("content://sms/inbox"),new String[]{"body"},
                "address=? and read=?",new String[]{phoneNumber,"0"},"date desc");
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		extractCode(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}
	
	/** Strips every non-digit from the newest unread SMS and passes the result to the listener. */
	public void extractCode(Loader<Cursor> cursorLoader,Cursor cursor){
        if(cursor!=null){
            cursor.moveToFirst();
            // moveToFirst returns false on an empty cursor, so when there is no matching message
            // the listener is not called.
            if(cursor.moveToFirst()){
                String smsbody = cursor.getString(cursor.getColumnIndex("body"));
                // Digits from every number in the body are joined, e.g. "Code 4821, valid 5 min"
                // yields "48215".
                Pattern p = Pattern.compile("[^0-9]");  
                Matcher m = p.matcher(smsbody.toString());  
                String dynamicPassword = m.replaceAll("").trim().toString(); 
                if (listener != null) {
                	listener.onCodeReceived(dynamicPassword);
				}
            }
        }
	}
	
	public interface RecievePhoneCheckCodeListener {
		void onCodeReceived(String code);
	}
}
