/*
 * Shows a paged list of trade entries with a sort panel and a price/focus filter panel, and
 * reloads whenever the filters change. loadData checks the price fields and calls TradeApi with
 * the current page, sortKey, priceRange and focusFilter. onResponse stores the result in
 * listResult and posts to the handler, which runs updateList to rebuild or extend listLayout.
 * Selection state for the preset price buttons and the focus button is kept as Boolean view tags.
 * The fields page, tradeList, pullUp and the filter strings are shared by the click, text and pull
 * callbacks.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.model.TradeList;
import com.valrirel.fangyan.act.model.TradeListResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TradeApi;
import com.dravilix.mediaplayer.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 所有想买的视频 页面
 */
public class TradeView extends BasePage implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, OnRequestListener {

    /**
     * Used for toasts, strings and items. It is set by the BaseActivity constructor, or by init
     * when the context is a BaseActivity, and otherwise stays null.
     */
    private BaseActivity activity;
    /**
     * Header item of type 1, created on each page-1 rebuild. Until then startAd does nothing.
     */
    TradeViewItem topItem;
    private PullToRefreshScrollView refreshView;
    private NoDataLoadingView noDataLoadingView;
    private LinearLayout listLayout;
    private LinearLayout sortLayout;
    private LinearLayout chooseLayout;
    private LinearLayout layerLayout;
    private LinearLayout sortContent;
    private LinearLayout chooseContent;
    private TextView sortText;
    private TextView chooseText;
    private ImageView sortArrow;
    private ImageView chooseArrow;
    private TextView highPriceText;
    private TextView lowPriceText;
    private TextView newText;
    private TextView highIncomeText;
    private Button price1Button;
    private Button price2Button;
    private Button price3Button;
    private Button myFocusButton;
    private Button okButton;
    private EditText lowPriceEdit;
    private EditText highPriceEdit;

    private View rootView;
    private TradeApi tradeApi;
    /**
     * Latest parsed response. onResponse writes it and updateList reads it through the handler.
     */
    private TradeListResult listResult;

    /**
     * Entries shown so far. A page-1 rebuild replaces it, and each later non-empty page is
     * appended to it.
     */
    private List<TradeList> tradeList;

    /**
     * Read only by updateList, so the "no more" toast for an empty later page appears only after a
     * pull-up.
     */
    private boolean pullUp = false;
    /**
     * Next page to request, starting at 1. It grows only after a page with entries is shown, so an
     * empty first page leaves it at 1 and the next pull-up rebuilds page 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Null until a sort option is tapped, then "price_up", "price_down", "income" or "time".
     */
    private String sortKey;
    /**
     * Sent as "low,high", for example "0,5" from a preset or "5,20" from the typed fields, or
     * empty for no range.
     */
    private String priceRange;
    /**
     * Null until the focus button is first toggled, then "true" or "".
     */
    private String focusFilter;


    /**
     * Message 1 rebuilds the list from listResult, and message 2 calls onRefreshComplete on refreshView. Message 3
     * shows a toast and reloads from page 1. This handler is passed to every TradeViewItem.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    updateList();
                    break;
                case 2:
                    // Ends the pull indicator, whether a load finished, was refused, or the
                    // network was absent.
                    refreshView.onRefreshComplete();
                    break;
                case 3:
                    Toast.show(activity,activity.getString(R.string.trade_buy_ok));
                    reset();
                    break;
            }
        }
    };


    /**
     * Constructor used by layout inflation; init takes the activity from the context when it is a
     * BaseActivity.
     */
    public TradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( context);
    }

    public TradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context);
    }

    public TradeView(BaseActivity activity) {
        super(activity);
        // activity is set before init, which keeps it.
        this.activity = activity;
        init( activity);
    }


    /**
     * Order matters here: activity must be resolved before anything can toast, and every view must
     * be bound before reset starts the first load.
     */
    private void init(Context context){
        if (activity == null && context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        tradeApi = new TradeApi(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.trade_view, this);

        listLayout = (LinearLayout) rootView.findViewById(R.id.ly_trade);
        refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.ptsv_trade);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When MainActivity.mHasNet is false, no request is made. Message 2 is sent after 500 ms
                // instead.
                if (MainActivity.mHasNet) {
                    refresh();
                }else{
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
                // The flag is set after the request is issued; it is read later when updateList
                // runs for the response.
                pullUp = true;
            }
        });

        noDataLoadingView = (NoDataLoadingView) rootView.findViewById(R.id.view_no_data_loading);
        sortContent = (LinearLayout) rootView.findViewById(R.id.ly_sort_content);

        layerLayout = (LinearLayout) rootView.findViewById(R.id.ly_layer);
        layerLayout.setOnClickListener(this);

        sortLayout = (LinearLayout) rootView.findViewById(R.id.ly_sort);
        sortLayout.setOnClickListener(this);

        chooseLayout = (LinearLayout) rootView.findViewById(R.id.ly_choose);
        chooseLayout.setOnClickListener(this);

        sortText = (TextView) rootView.findViewById(R.id.tv_sort);
        chooseText = (TextView) rootView.findViewById(R.id.tv_choose);
        sortArrow = (ImageView) rootView.findViewById(R.id.iv_sort);
        chooseArrow = (ImageView) rootView.findViewById(R.id.iv_choose);
        highPriceText = (TextView) rootView.findViewById(R.id.tv_high_price);
        highPriceText.setOnClickListener(this);
        lowPriceText = (TextView) rootView.findViewById(R.id.tv_low_price);
        lowPriceText.setOnClickListener(this);
        highIncomeText = (TextView) rootView.findViewById(R.id.tv_high_income);
        highIncomeText.setOnClickListener(this);
        newText = (TextView) rootView.findViewById(R.id.tv_new);
        newText.setOnClickListener(this);

        chooseContent = (LinearLayout) rootView.findViewById(R.id.ly_choose_content);
        price1Button = (Button) rootView.findViewById(R.id.btn_price1);
        price1Button.setOnClickListener(this);
        // Starting each tag at false is required, because loadData and onClick unbox these tags to
        // boolean.
        price1Button.setTag(false);
        price2Button = (Button) rootView.findViewById(R.id.btn_price2);
        price2Button.setOnClickListener(this);
        price2Button.setTag(false);
        price3Button = (Button) rootView.findViewById(R.id.btn_price3);
        price3Button.setOnClickListener(this);
        price3Button.setTag(false);
        myFocusButton = (Button) rootView.findViewById(R.id.btn_my_focus);
        myFocusButton.setOnClickListener(this);
        myFocusButton.setTag(false);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        lowPriceEdit = (EditText) rootView.findViewById(R.id.et_low_price);
        lowPriceEdit.addTextChangedListener(this);
        highPriceEdit = (EditText) rootView.findViewById(R.id.et_high_price);
        highPriceEdit.addTextChangedListener(this);


        // The loading model is shown once here. reset only toggles visibility, so later resets
        // show whatever model updateList last set.
        noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        reset();
    }

    /**
     * Same as refresh, but it also hides the list and shows noDataLoadingView while loading. It is
     * used after the sort or filters change, and after message 3.
     */
    private void reset(){
        pullUp = false;
        listLayout.setVisibility(View.GONE);
        noDataLoadingView.setVisibility(View.VISIBLE);
        page = 1;
        tradeList = new ArrayList<>();
        loadData();
    }

    /**
     * Used by pull-down. The current rows stay visible until the response rebuilds page 1.
     */
    public void refresh(){
        pullUp = false;
        page = 1;
        tradeList = new ArrayList<>();

        loadData();
    }

    public void startAd(){
        if (topItem!=null) {
            topItem.startAdCountdown();
        }
    }

    /**
     * When exactly one price field has text, no request is made. For example, low "5" with high
     * empty shows the toast and calls cancelLoad. The typed text is sent exactly as entered.
     */
    private void loadData(){
        if (highPriceEdit.getText().length()>0&&lowPriceEdit.getText().length()==0){

            Toast.show(activity, "请补全价格区间！");
            cancelLoad();
        }else if (lowPriceEdit.getText().length()>0&&highPriceEdit.getText().length()==0){

            Toast.show(activity,"请补全价格区间！");
            cancelLoad();
        }else {

            // Typed prices replace any range a preset button set. With both fields empty, the
            // selected preset range, or an empty one, is sent.
            if (highPriceEdit.getText().length()>0&&lowPriceEdit.getText().length()>0){
                // With low "5" and high "20", this gives "5,20".
                priceRange = lowPriceEdit.getText().toString() + "," + highPriceEdit.getText().toString();
            }else if (!(boolean) price1Button.getTag()&&!(boolean) price2Button.getTag()&&!(boolean) price3Button.getTag()){
                priceRange = "";
            }

            tradeApi.loadTradeList(this,page,pageSize,sortKey,priceRange,focusFilter);
        }

    }

    /**
     * Stops the pull indicator without a request. Rows hidden by reset are shown again only if
     * some exist; otherwise noDataLoadingView stays.
     */
    private void cancelLoad(){
        handler.sendEmptyMessage(2);
        if (listLayout.getChildCount()>0){
            listLayout.setVisibility(View.VISIBLE);
            noDataLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Message 2 is always sent. A null result clears listResult and still posts message 1, so page
     * 1 shows the no-data view. A result of any other type only stops the indicator.
     */
    @Override
    public void onResponse(String url, int status, Object result, int reqid, Request requestBean, Map<String, String> reponseHeader) {
        handler.sendEmptyMessage(2);
        if (result==null){
            listResult = null;
            handler.sendEmptyMessage(1);

        }else if (result instanceof TradeListResult){

            listResult = (TradeListResult) result;
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * On page 1 it rebuilds the list from listResult; on later pages it appends. For example, a
     * first page with 4 entries yields top, e0, e1, the type-3 item, e2, e3. A page with 2 or
     * fewer entries never reaches index 2, so it gets no type-3 item.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private void updateList(){
        listLayout.setVisibility(View.VISIBLE);
        noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
        noDataLoadingView.setVisibility(View.GONE);

        if (page==1){

            if (listResult==null){

                listLayout.removeAllViews();
                listLayout.setVisibility(View.GONE);
                noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_TRADE_NO_DATA);
                noDataLoadingView.setVisibility(View.VISIBLE);

            }else{
                Log.d("TradeView", "dataComplete : " + listResult.data);
                listLayout.removeAllViews();
                // tradeList now refers to the response's own list; later pages add to it.
                tradeList = listResult.data;

                TradeList item=new TradeList();
                // The header gets an empty TradeList; it depends on no entry data.
                topItem = new TradeViewItem(activity,item,1,handler,refreshView);

                listLayout.addView(topItem);

                if (tradeList!=null&&!tradeList.isEmpty()) {

                    boolean flag = false;

                    // the extra item goes in before the third entry; the index is not advanced for it
                    for (int i = 0; i < tradeList.size(); ) {

                        if(i==2&&!flag){
                            TradeList sellToTrade=new TradeList();
                            TradeViewItem sellToItem = new TradeViewItem(activity,sellToTrade,3,handler,refreshView);
                            listLayout.addView(sellToItem);

                            flag = true;

                            continue;
                        }

                        TradeList trade = tradeList.get(i);

                        TradeViewItem tradeItem = new TradeViewItem(activity,trade,2,handler,refreshView);

                        listLayout.addView(tradeItem);
                        i++;
                    }



                    page++;

                }else{

                    // An empty or null first page still shows the header plus the type-3 item, and
                    // page stays 1.
                    TradeList sellToTrade=new TradeList();
                    TradeViewItem sellToItem = new TradeViewItem(activity,sellToTrade,3,handler,refreshView);
                    listLayout.addView(sellToItem);
                }

            }
        }else {

            // Later pages only append rows of type 2, and the type-3 item is not repeated.
            if (listResult!=null&&listResult.data!=null&&!listResult.data.isEmpty()) {
                for (int i = 0; i < listResult.data.size(); i++) {
                    TradeList item = listResult.data.get(i);

                    TradeViewItem tradeItem = new TradeViewItem(activity,item,2,handler,refreshView);

                    listLayout.addView(tradeItem);
                }

                tradeList.addAll(listResult.data);

                page++;

            }else{

                if (pullUp){
                    Toast.show(activity,"没有更多视频");
                }

            }

        }


    }



    /**
     * Sort options reload at once. The price and focus buttons only change state, and the request
     * is sent when OK is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ly_layer:
                // Tapping the dim layer closes whichever panel is open.
                showPanel(null, false);
                break;
            case R.id.ly_sort:
                showPanel(sortContent, true);
                break;
            case R.id.ly_choose:
                showPanel(chooseContent, true);
                break;
            case R.id.tv_high_price:
                sortText.setText(activity.getString(R.string.trade_high_price));
                showPanel(null, false);
                setSortText(highPriceText);
                sortKey = "price_up";
                reset();
                break;
            case R.id.tv_low_price:
                sortText.setText(activity.getString(R.string.trade_low_price));
                showPanel(null, false);
                setSortText(lowPriceText);
                sortKey = "price_down";
                reset();
                break;
            case R.id.tv_high_income:
                sortText.setText(activity.getString(R.string.trade_high_income));
                setSortText(highIncomeText);

                showPanel(null, false);
                sortKey = "income";
                reset();
                break;
            case R.id.tv_new:
                sortText.setText(activity.getString(R.string.trade_new));
                setSortText(newText);
                showPanel(null, false);
                sortKey = "time";
                reset();

                break;
            case R.id.btn_ok:
                showPanel(null, false);
                // reset runs loadData, so a half-filled price range is refused here with a toast.
                reset();
                updateSortStyle(chooseText, chooseArrow);
                break;
            case R.id.btn_price1:
                selectPrice(price1Button);
                // v is price1Button, so this reads the tag that selectPrice just set. On
                // deselection, selectPrice has already cleared priceRange to "".
                if ((boolean) v.getTag()){
                    priceRange = "0,5";
                }

                break;
            case R.id.btn_price2:
                selectPrice(price2Button);
                if ((boolean) v.getTag()){
                    priceRange = "5,10";
                }

                break;
            case R.id.btn_price3:
                selectPrice(price3Button);
                if ((boolean) v.getTag()){
                    priceRange = "10,999999";
                }

                break;
            case R.id.btn_my_focus:
                setBtnSelect(myFocusButton);
                if ((boolean)v.getTag()){
                    focusFilter = "true";
                }else{
                    focusFilter = "";
                }

                break;
        }
    }

    /**
     * Greys all four sort options, then highlights the chosen one and marks the sort header as
     * active.
     */
    private void setSortText(TextView textView){
        highPriceText.setTextColor(Color.parseColor("#333333"));
        lowPriceText.setTextColor(Color.parseColor("#333333"));
        newText.setTextColor(Color.parseColor("#333333"));
        highIncomeText.setTextColor(Color.parseColor("#333333"));

        textView.setTextColor(Color.parseColor("#7a49df"));
        updateSortStyle(sortText, sortArrow);
    }

    /**
     * Flips the Boolean tag and background; a null tag counts as unselected.
     */
    private void setBtnSelect(View v){
        if (v.getTag()==null){
            v.setTag(false);
        }

        if(!(boolean) v.getTag()) {
            v.setBackgroundResource(R.drawable.trade_choose_edit_bg_press);
            v.setTag(true);
        }else {
            v.setBackgroundResource(R.drawable.trade_choose_edit_bg);
            v.setTag(false);
        }
    }

    /**
     * Both panels and the layer are hidden first, so at most one panel is ever open. When show is
     * true, contentView must be non-null.
     */
    private void showPanel(View contentView, boolean show){
        chooseContent.setVisibility(View.GONE);
        sortContent.setVisibility(View.GONE);
        layerLayout.setVisibility(View.GONE);

        if (show) {
            layerLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Resets both headers to grey with the retracting arrow, then gives the chosen header the
     * highlight colour and the pulldown arrow.
     */
    private void updateSortStyle(TextView textView, ImageView i){
        sortText.setTextColor(Color.parseColor("#333333"));
        chooseText.setTextColor(Color.parseColor("#333333"));
        sortArrow.setImageResource(R.drawable.trade_tit_retracting);
        chooseArrow.setImageResource(R.drawable.trade_tit_retracting);

        textView.setTextColor(Color.parseColor("#7a49df"));
        i.setImageResource(R.drawable.trade_tit_pulldown);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing in either field deselects the preset buttons but leaves priceRange untouched.
        // loadData replaces it once both fields have text, and clears it when both are empty.
        if (s.length()>0){
            selectPrice(null);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * A null argument clears all three presets. Otherwise the presets act as a group where at most
     * one is selected: tapping the selected one clears all, and tapping another selects only it.
     * Either way, priceRange is emptied and the typed fields are cleared.
     */
    private void selectPrice(View v){
        Log.d("TradeView", "selectPrice v :" + v);
        if (v==null){
            price1Button.setBackgroundResource(R.drawable.trade_choose_edit_bg);
            price1Button.setTag(false);
            price2Button.setBackgroundResource(R.drawable.trade_choose_edit_bg);
            price2Button.setTag(false);
            price3Button.setBackgroundResource(R.drawable.trade_choose_edit_bg);
            price3Button.setTag(false);
        }else {

            priceRange = "";
            lowPriceEdit.clearFocus();
            highPriceEdit.clearFocus();

            // The old state must be read before the loop below resets every tag to false.
            boolean isSel = (boolean) v.getTag();
            Log.d("TradeView", "selectPrice isSel11111 :" + isSel);

            price1Button.setBackgroundResource(R.drawable.trade_choose_edit_bg);
            price1Button.setTag(false);
            price2Button.setBackgroundResource(R.drawable.trade_choose_edit_bg);
            price2Button.setTag(false);
            price3Button.setBackgroundResource(R.drawable.trade_choose_edit_bg);
            price3Button.setTag(false);

            Log.d("TradeView", "selectPrice isSel :" + isSel);
            if (!isSel) {
                v.setBackgroundResource(R.drawable.trade_choose_edit_bg_press);
                v.setTag(true);
            }

            // Clearing the fields fires onTextChanged with empty text, which skips
            // selectPrice(null), so the selection just made survives.
            highPriceEdit.setText("");
            lowPriceEdit.setText("");
        }
    }
}
