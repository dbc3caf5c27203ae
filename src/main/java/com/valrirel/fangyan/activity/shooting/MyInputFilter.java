/*
 * Removes a fixed set of characters from text: a code-point range plus % / < > ! & | ` and the
 * single quote. As an InputFilter it cleans each inserted chunk of a TextView, and install appends
 * it to the view's existing filters. filterText and stripForbidden can also be called directly.
 */
package com.valrirel.fangyan.activity.shooting;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyInputFilter implements InputFilter {
	private static final String TAG = MyInputFilter.class.getSimpleName();
    private static final Pattern FORBIDDEN_PATTERN = Pattern.compile("[\\x{0600}-\\x{06FF}%/<>!&|`']", Pattern.UNICODE_CASE);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        // Filters only the range start..end of source and ignores dest. The result replaces the
        // inserted text.
        return filterText(source.subSequence(start, end));
    }
    
    public static final CharSequence filterText(CharSequence text){
    	// When nothing matches, the original text comes back and a Spanned copy keeps its spans.
    	// Otherwise replaceAll yields a String, so the input's spans are lost.
    	CharSequence result = stripForbidden(text);
    	if (text instanceof Spanned) {
            return new SpannableString(result);
        }
    	return result;
    }

    public static final void install(TextView target) {
        // Existing filters are kept and this one is added last; calling install twice adds two
        // instances.
        InputFilter[] filterd = target.getFilters();
        if (filterd == null || filterd.length == 0) {
            target.setFilters(new InputFilter[] {
                new MyInputFilter()
            });
        } else {
            InputFilter[] newFilter = new InputFilter[filterd.length + 1];
            System.arraycopy(filterd, 0, newFilter, 0, filterd.length);
            newFilter[filterd.length] = new MyInputFilter();
            target.setFilters(newFilter);
        }
    }

    public static final CharSequence stripForbidden(CharSequence text) {
        // Null is returned as null. For example, a<b>c becomes abc and 50% becomes 50.
        if (text != null) {
            Matcher matcher = FORBIDDEN_PATTERN.matcher(text);
            if (matcher.find()) {
                return matcher.replaceAll("");
            }
        }

        return text;
    }
}
