/*
 * A drop-down panel, hidden when created, offers a filter (all, my focus, or one category from a
 * list loaded over the network) or a sort order (new or more). It reports each choice, together
 * with the full current selection, through ICateSelectedCallback. showView switches between the
 * category panel and the sort panel and toggles the whole panel's visibility. onClick updates
 * mCareType, mRankType and mCareInfoType and calls the callback, while changeSelectView repaints
 * which option is highlighted. The category list is requested once during initView and fills
 * CategoryAdapter when the response arrives; clicks on its rows also write the outer view's
 * selection fields.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoCategoryModel;
import com.valrirel.fangyan.act.model.VideoCategoryResult;
import com.valrirel.fangyan.http.VideoApi;

import java.util.List;
import java.util.Map;

public class PayCategoryView extends LinearLayout implements View.OnClickListener {
    @SuppressWarnings("unused")
    public static final String TAG = PayCategoryView.class.getName();

    /**
     * Mode constants are passed to showView and stored in mShowModel: 1 shows the category panel
     * and 2 shows the sort panel.
     */
    public static final int SHOW_MOEDL_CATE = 1;

    public static final int SHOW_MOEDL_RANK = 2;

    public static final String TYPE_NEW = "1";
    /**
     * Type constants share values across groups (TYPE_NEW and TYPE_ALL are "1", TYPE_MORE and
     * TYPE_MY_FOCUS are "2"), so changeSelectView reads a type against whichever group mShowModel
     * currently selects.
     */
    public static final String TYPE_MORE = "2";

    public static final String TYPE_MY_FOCUS = "2";

    public static final String TYPE_ALL = "1";

    public static final String TYPE_CARE = "3";

    private Context mContext;

    private View mView;

    private RelativeLayout mRyCateContent;

    private LinearLayout mLyRank;
    private LinearLayout mLyCate;
    private TextView mTvNew;
    private TextView mTvMore;
    private ImageButton mImbtnNew;
    private ImageButton mImbtnMore;
    private RelativeLayout mRyRankNew;
    private RelativeLayout mRyRankMore;

    private Button mBtnCall;
    private Button mBtnCMyFocus;
    private Button mBtnCcate;

    private ListView mLvCate;

    private CategoryAdapter mCategoryAdapter;

    private List<VideoCategoryModel> mCategorys;

    /**
     * These fields form the selection state sent with every callback: filter type, sort type and
     * chosen category_id, which starts as "0" and changes only when a category row is clicked.
     */
    private String mCareType = TYPE_ALL;
    private String mRankType = TYPE_NEW;
    private String mCareInfoType = "0";

    /**
     * Records which panel was shown last; it decides both the toggle in showView and which options
     * changeSelectView repaints.
     */
    private int mShowModel = SHOW_MOEDL_CATE;

    private ICateSelectedCallback mCallback;

    public PayCategoryView(Context context) {
        super(context);
        initView(context);
    }

    public PayCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PayCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout as its children, so mView is this
        // view itself and the lookups below search it.
        mView = inflater.inflate(R.layout.pay_category_view, this);
        //内容
        mRyCateContent = (RelativeLayout) mView.findViewById(R.id.ry_cate_content);
        // A click on the content background hides the whole panel (see onClick).
        mRyCateContent.setOnClickListener(this);
        //分类内容
        mLyCate = (LinearLayout) mView.findViewById(R.id.ly_cate);
        mBtnCall = (Button) mView.findViewById(R.id.btn_c_all);
        mBtnCall.setOnClickListener(this);
        mBtnCMyFocus = (Button) mView.findViewById(R.id.btn_c_my_focus);
        mBtnCMyFocus.setOnClickListener(this);
        mBtnCcate = (Button) mView.findViewById(R.id.btn_c_cate);
        mBtnCcate.setOnClickListener(this);
        mLvCate = (ListView) mView.findViewById(R.id.lv_cate);
        //排序
        mLyRank = (LinearLayout) mView.findViewById(R.id.ly_rank);
        mTvNew = (TextView) mView.findViewById(R.id.tv_new);
        mImbtnNew = (ImageButton) mView.findViewById(R.id.imbtn_new);
        mImbtnNew.setOnClickListener(this);
        mTvMore = (TextView) mView.findViewById(R.id.tv_more);
        mImbtnMore = (ImageButton) mView.findViewById(R.id.imbtn_more);
        mImbtnMore.setOnClickListener(this);
        mRyRankNew = (RelativeLayout) mView.findViewById(R.id.ry_rank_new);
        mRyRankNew.setOnClickListener(this);
        mRyRankMore = (RelativeLayout) mView.findViewById(R.id.ry_rank_more);
        mRyRankMore.setOnClickListener(this);

        // The category request starts at construction; the list stays empty until the response
        // sets an adapter.
        getCategory();

        // The panel starts hidden, and showView is what makes it visible.
        setVisibility(View.GONE);
    }


    public void setICateSelectedCallback(ICateSelectedCallback callback) {
        this.mCallback = callback;
    }

    /**
     * When hidden, shows the panel for the given mode; when visible, the same mode hides it and a
     * different mode switches panels without hiding. For example, showView(1) twice opens and then
     * closes the category panel, while showView(1) followed by showView(2) leaves the sort panel
     * open. An unknown mode leaves the sub-panels as they are but is still stored.
     */
    public void showView(int mode) {
        // isShown also returns false when an ancestor is hidden or the view is detached, and in
        // that case this branch shows the panel instead of toggling it.
        if (!isShown()) {
            if (mode == SHOW_MOEDL_CATE) {
                mLyCate.setVisibility(View.VISIBLE);
                mLyRank.setVisibility(View.GONE);
            } else if (mode == SHOW_MOEDL_RANK) {
                mLyCate.setVisibility(View.GONE);
                mLyRank.setVisibility(View.VISIBLE);
            }
            setVisibility(View.VISIBLE);
        } else {
            if (mShowModel == mode) {
                setVisibility(View.GONE);
            } else {
                if (mode == SHOW_MOEDL_CATE) {
                    mLyCate.setVisibility(View.VISIBLE);
                    mLyRank.setVisibility(View.GONE);
                } else if (mode == SHOW_MOEDL_RANK) {
                    mLyCate.setVisibility(View.GONE);
                    mLyRank.setVisibility(View.VISIBLE);
                }
            }
        }
        mShowModel = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ry_cate_content:
                setVisibility(View.GONE);
                break;
            case R.id.btn_c_all:
                changeSelectView(TYPE_ALL);
                // setICateSelectedCallback must be called before any option here is clicked,
                // because the callback is invoked directly.
                mCareType = TYPE_ALL;
                mCallback.onCateSelected(mCareType, mRankType, mCareInfoType,
                        mContext.getString(R.string.pay_c_all));
                break;
            case R.id.btn_c_my_focus:
                changeSelectView(TYPE_MY_FOCUS);
                mCareType = TYPE_MY_FOCUS;
                mCallback.onCateSelected(mCareType, mRankType, mCareInfoType,
                        mContext.getString(R.string.pay_c_my_focus));
                break;
            // This only reveals and highlights the category list; the filter type changes to
            // TYPE_CARE when a row in that list is clicked.
            case R.id.btn_c_cate:
                changeSelectView(TYPE_CARE);
                break;
            // A sort change keeps the current filter and category and is reported through
            // onRankSelected instead of onCateSelected.
            case R.id.ry_rank_new:
                changeSelectView(TYPE_NEW);
                mRankType = TYPE_NEW;
                mCallback.onRankSelected(mCareType, mRankType, mCareInfoType,
                        mContext.getString(R.string.pay_r_new));
                break;
            case R.id.ry_rank_more:
                changeSelectView(TYPE_MORE);
                mRankType = TYPE_MORE;
                mCallback.onRankSelected(mCareType, mRankType, mCareInfoType,
                        mContext.getString(R.string.pay_r_more));
                break;
            default:
                break;
        }
    }

    /**
     * Resets every option in the current panel to grey and hides its markers or the list, then
     * highlights the option matching type; an unmatched type leaves everything grey. The adapter
     * refresh redraws rows so their check marks follow mCareInfoType.
     */
    private void changeSelectView(String type) {
        if (mShowModel == SHOW_MOEDL_RANK) {
            //按钮颜色
            mTvNew.setTextColor(Color.parseColor("#666666"));
            mTvMore.setTextColor(Color.parseColor("#666666"));
            //选择按钮
            mImbtnNew.setVisibility(View.GONE);
            mImbtnMore.setVisibility(View.GONE);
        } else {
            //按钮颜色
            mBtnCall.setTextColor(Color.parseColor("#666666"));
            mBtnCMyFocus.setTextColor(Color.parseColor("#666666"));
            mBtnCcate.setTextColor(Color.parseColor("#666666"));
            //分类listview
            mLvCate.setVisibility(View.GONE);
        }

        // mCategoryAdapter stays null until the category request has returned with data.
        if (mCategoryAdapter != null) {
            mCategoryAdapter.notifyDataSetChanged();
        }

        if (mShowModel == SHOW_MOEDL_RANK) {
            if (TYPE_NEW.equals(type)) {
                mTvNew.setTextColor(Color.parseColor("#56a2f7"));
                mImbtnNew.setVisibility(View.VISIBLE);
            } else if (TYPE_MORE.equals(type)) {
                mTvMore.setTextColor(Color.parseColor("#56a2f7"));
                mImbtnMore.setVisibility(View.VISIBLE);
            }
        } else {
            if (TYPE_ALL.equals(type)) {
                mBtnCall.setTextColor(Color.parseColor("#56a2f7"));
            } else if (TYPE_MY_FOCUS.equals(type)) {
                mBtnCMyFocus.setTextColor(Color.parseColor("#56a2f7"));
            } else if (TYPE_CARE.equals(type)) {
                mBtnCcate.setTextColor(Color.parseColor("#56a2f7"));
                mLvCate.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getCategory() {
        VideoApi.getVideoCategories(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object result, int taskId,
                                   RequestParams params, Map<String, String> header) {
                // The list is replaced only by a VideoCategoryResult with non-null data; any other
                // result keeps the previous list and adapter.
                if (null != result && result instanceof VideoCategoryResult) {
                    VideoCategoryResult categoryResult = (VideoCategoryResult) result;
                    if (categoryResult.data != null) {
                        mCategorys = categoryResult.data;
                        initCateList(mCategorys);
                    }
                }
            }
        }, mContext);
    }

    private void initCateList(List<VideoCategoryModel> categoryModels) {

        // A new adapter is built for each response, sharing the same list object as mCategorys.
        mCategoryAdapter = new CategoryAdapter(mContext, categoryModels);
        mLvCate.setAdapter(mCategoryAdapter);
    }


    /**
     * Declared as an inner class so that row clicks can write the outer selection fields and reach
     * mCallback directly.
     */
    private class CategoryAdapter extends BaseAdapter {

        private List<VideoCategoryModel> mCategoryModels;
        private Context mContext;


        public CategoryAdapter(Context mContext, List<VideoCategoryModel> categoryModels) {
            this.mContext = mContext;
            this.mCategoryModels = categoryModels;
        }

        @Override
        public int getCount() {
            return mCategoryModels.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VideoCategoryModel categoryModel = mCategoryModels.get(position);

            // Each call inflates a new row and ignores convertView, so every row gets fresh views
            // and its own click listener bound to that position's model.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pay_category_item, null);
            RelativeLayout ryCateItem = (RelativeLayout) itemView.findViewById(R.id.ry_cate_item);
            ryCateItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter and category change even when no callback is set, but the refresh
                    // that moves the check mark only happens when one is set.
                    mCareType = TYPE_CARE;
                    mCareInfoType = categoryModel.category_id;
                    if (mCallback != null) {
                        mCallback.onCateSelected(mCareType, mRankType, mCareInfoType,
                                categoryModel.category_name);
                        notifyDataSetChanged();
                    }
                }
            });
            TextView tvCateName = (TextView) itemView.findViewById(R.id.tv_cate_name);
            tvCateName.setText(categoryModel.category_name);
            ImageButton imbtnSelect = (ImageButton) itemView.findViewById(R.id.imbtn_select);
            // The row whose category_id equals mCareInfoType is drawn as selected, in blue with
            // its marker visible.
            if (mCareInfoType.equals(categoryModel.category_id)) {
                imbtnSelect.setVisibility(View.VISIBLE);
                tvCateName.setTextColor(Color.parseColor("#56a2f7"));
            } else {
                imbtnSelect.setVisibility(View.GONE);
                tvCateName.setTextColor(Color.parseColor("#666666"));
            }
            return itemView;
        }
    }

    /**
     * Both methods receive the full state (filter type, sort type, category id) and a display
     * label, which is either the button text or the category name.
     */
    public interface ICateSelectedCallback {
        void onCateSelected(String careType, String rankType, String careInfoType, String Label);

        void onRankSelected(String careType, String rankType, String careInfoType, String Label);
    }
}
