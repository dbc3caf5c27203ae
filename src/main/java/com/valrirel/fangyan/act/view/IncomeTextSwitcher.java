/*
 * A TextSwitcher that fades between two white, centered, 12-size text lines of 20 dp height with a
 * dark shadow, all configured once inflation finishes.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.R;

public class IncomeTextSwitcher extends TextSwitcher {
    public IncomeTextSwitcher(Context context) {
        // Delegates with null attributes, so both constructors share one path.
        this(context, null);
    }

    public IncomeTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animations and the factory are set here, which runs when the view is inflated from XML; a
     * switcher built only through the constructors gets neither.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setInAnimation(getContext(), R.anim.alpha_in1);
        setOutAnimation(getContext(), R.anim.alpha_out1);

        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The factory builds each child the switcher alternates between, so both lines
                // share this style.
                TextView t = new TextView(getContext());
                t.setTextSize(12);
                // 20 dp is converted to pixels so the line height matches across screen densities.
                t.setHeight(DeviceUtils.dp2px(getContext(), 20));
                t.setGravity(Gravity.CENTER);
                t.setTextColor(Color.WHITE);
                t.setShadowLayer(2, 1, 2, getResources().getColor(R.color.black_90));
                return t;
            }
        });
    }
}
