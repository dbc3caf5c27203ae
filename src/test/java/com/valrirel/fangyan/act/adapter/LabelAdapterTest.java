/*
 * Checks that the home screen lists the labels the server returns. Two labels are stored for the
 * category URL, and the main activity is built and resumed. The test then polls until both label
 * names are among the activity's visible texts.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Intent;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The home's label strip: the labels that the server lists, each on its pressed-state animation.
 */
public class LabelAdapterTest extends AppTestCase {

    @Test
    public void homeShowsTheServersLabels() {
        api.store(AppNetConfig.API_GET_CATETORY, "[{\"id\":675,\"name\":\"湖边\",\"img\":\"\",\"img_press\":\"\"},"
                + "{\"id\":677,\"name\":\"夜市\",\"img\":\"\",\"img_press\":\"\"}]");
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Before each check the test clock moves forward by 20, so that the queued label load and
        // the strip's layout can run. waitFor then retries the check.
        assertTrue(waitFor(() -> {
            advance(20);
            return visibleTexts(a).containsAll(java.util.Arrays.asList("湖边", "夜市"));
        }));
    }
}
