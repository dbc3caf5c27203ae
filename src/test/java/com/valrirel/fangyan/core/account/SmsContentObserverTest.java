package com.valrirel.fangyan.core.account;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/**
 * The SMS observer: a change in the phone's messages has it read the newest unread one from the
 * number and hand its digits to its listener.
 */
public class SmsContentObserverTest extends AppTestCase {

    /** The phone's message store, with one unread message from the number. */
    public static class Inbox extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"body"});
            c.addRow(new Object[]{"验证码：4821"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aNewMessageHandsItsCodeToTheListener() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Activity a = openScreen(BaseActivity.class, null);
        String[] code = new String[1];
        a.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                new SmsContentObserver(a, "10690000", c -> code[0] = c));
        a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        assertTrue(waitFor(() -> "4821".equals(code[0])));
    }
}
