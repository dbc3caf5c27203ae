/*
 * Loads keywords.txt from the app assets as UTF-8, one keyword per line, into a DFA, then masks
 * matches in text with "***". A single shared instance keeps the first Context it was given.
 * initWord must finish before replaceWord is called, since dfa stays null until then.
 */
package com.valrirel.fangyan.core.util.filter;

import android.content.Context;

import com.weldevel.base.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

public class WordFilter {

    private static final String TAG = "WordFilter";
    private static final String wordName = "keywords.txt";
    private static WordFilter mWordFilter;
    private Context mContext;
    private DFA dfa;

    public static synchronized WordFilter getInstance(Context context) {
        if (mWordFilter == null) {
            mWordFilter = new WordFilter(context);
        }
        return mWordFilter;
    }

    private WordFilter(Context context) {
        this.mContext = context;
    }

    public void initWord() {
        String[] words = null;
        try {
            long before = System.currentTimeMillis();
            InputStream is = mContext.getAssets().open(wordName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String s = new String(buffer, "utf-8");
            // Splitting on \n leaves any \r at the end of a line; createKeywordTree trims it off.
            words = s.split("\\n");

            Log.e(TAG, "initWord words ---- " + words.length);
            dfa = new DFA();
            dfa.createKeywordTree(words);
            long after = System.currentTimeMillis();

            Log.e(TAG, "initWord time ---- " + (after - before));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public String replaceWord(String s) {
        try {
            long before = System.currentTimeMillis();
            List<String> result = dfa.searchKeyword(s);
            Iterator<String> it = result.iterator();
            String w;
            while (it.hasNext()) {
                w = it.next();
                // String.replace swaps every occurrence, so repeated entries for the same word
                // change nothing further; the mask is always three asterisks, whatever the word
                // length.
                s = s.replace(w, "***");
                Log.e(TAG, "replaceWord w :" + w + "    s: " + s);
            }
            long after = System.currentTimeMillis();
            Log.e(TAG, "replaceWord time ---- " + (after - before));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
}
