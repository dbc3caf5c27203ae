/*
 * Shows a search screen with a text box and a tab pager of two result fragments from
 * SearchTabAdapter. On the first resume it measures the title view, slides it out of sight by
 * animating the container's top padding, and fades in the search content. The back button and
 * system back run the reverse animation and finish when it ends. Pressing search or Enter hands
 * the same query to both fragments and hides the keyboard, which is opened 500 ms after the screen
 * is built.
 */
package com.valrirel.fangyan.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.SearchTabAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText met_content;
    private TextView mbtn_search;
    private LinearLayout mly_search_content;
    private ImageView mbtn_back;

    private TabPageIndicator mid_indicator;
    private ViewPager mid_pager;
    private SearchTabAdapter tabAdapter;
    private LinearLayout mLlContainer;
    private View mAnimView;
    /**
     * Negative title height, used as the padding that hides the title; it stays zero until the
     * first layout pass.
     */
    private int mInitPaddingTop;
    /**
     * Limits the entry animation to the first onResume, so returning from another screen does not
     * replay it.
     */
    boolean doAnim = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Turns off the window transition so the padding and fade animations are the only motion.
        overridePendingTransition(0,0);
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    private void initView() {
        setContentView(R.layout.activity_search);
        mbtn_back = (ImageView) findViewById(R.id.btn_back);
        mbtn_back.setOnClickListener(this);
        met_content = (EditText) findViewById(R.id.et_content);
        mbtn_search = (TextView) findViewById(R.id.btn_search);
        mbtn_search.setOnClickListener(this);
        mly_search_content = (LinearLayout) findViewById(R.id.ly_search_content);

        mid_indicator = (TabPageIndicator) findViewById(R.id.id_indicator);

        mid_pager = (ViewPager) findViewById(R.id.id_pager);
        tabAdapter = new SearchTabAdapter(getSupportFragmentManager());
        mid_pager.setAdapter(tabAdapter);

        // The indicator builds its tabs from the pager, so the adapter is set on the pager first.
        mid_indicator.setViewPager(mid_pager);

        mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
        mAnimView = findViewById(R.id.tv_title_anim);

        met_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down runs the same path as the search button; returning false lets
                // the event continue to the text box.
                switch (keyCode){
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                            onClick(mbtn_search);
                        break;
                }
                return false;
            }
        });

        showSoft();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!doAnim) {
            mly_search_content.animate().alpha(1).setDuration(300);
            // The title height is only known after layout, so the animation starts in a one-time
            // layout listener. Example: a 120 px title gives mInitPaddingTop -120, and the padding
            // moves from 0 to -120.
            mAnimView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mInitPaddingTop = -mAnimView.getHeight();
                    changeTitileAnim(true, mInitPaddingTop);
                    // Removed after the first call so later layouts do not restart the animation.
                    mAnimView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            doAnim = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public static void startActivity(Context context){
        Intent intent = new Intent(context,SearchActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                hideSoft();
                // Runs the reverse animation; the activity finishes when it ends.
                changeTitileAnim(false,mInitPaddingTop);
                break;
            case R.id.btn_search:
                // Both tabs receive the same query text.
                tabAdapter.mSearchVideoFragment.searchVideo(met_content.getText().toString());
                tabAdapter.mSearchAnchorFragment.searchVideo(met_content.getText().toString());
                hideSoft();
                break;
        }
    }

    private void hideSoft(){
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(met_content.getWindowToken(), 0);
    }

    private void showSoft(){
        // The task runs on the Timer's own thread after 500 ms, and cancel ends that thread once
        // the keyboard has been toggled.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard only if it is hidden at that moment.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }

        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling; finish happens at the end of the exit animation.
        changeTitileAnim(false,mInitPaddingTop);
    }

    /**
     * With isHide true, the top padding animates from 0 to paddingTop, otherwise from paddingTop
     * back to 0, over 300 ms. On exit it also fades out the content and finishes with no window
     * transition when the animation ends.
     */
    private void changeTitileAnim(final boolean isHide,final int paddingTop){
        ValueAnimator valueAnimator = null;
        if (isHide){
            valueAnimator = ValueAnimator.ofInt(0, paddingTop);
        }else {
            valueAnimator = ValueAnimator.ofInt(paddingTop, 0);
        }
        valueAnimator.setDuration(300);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int padding = (Integer) animation.getAnimatedValue();
                // Only the top padding changes; a negative value moves the container's top content
                // above its bounds.
                mLlContainer.setPadding(0,padding,0,0);
            }
        });
        if (!isHide)
            mly_search_content.animate().alpha(0).setDuration(300);

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isHide) {
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });
    }
}
