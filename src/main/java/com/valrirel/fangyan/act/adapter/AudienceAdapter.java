/*
 * RecyclerView adapter that shows one round avatar per audience member, with either a rich-level
 * badge or a V-account mark. It keeps the list reference it was given, so the caller must notify
 * the adapter after changing that list. Tapping an item opens the viewer's own profile dialog or
 * another user's detail dialog. That dialog's chat action is forwarded to the AnchorIM set by
 * addShowAnchorIm, if one is set.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.MeSimpleDetailDialog;
import com.valrirel.fangyan.act.dialog.UserSimpleDetailDialog;
import com.valrirel.fangyan.act.model.VideoAudience;
import com.valrirel.fangyan.activity.shooting.AnchorIM;
import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;

import java.util.List;

public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.MyViewHolder> {
    private Context mContext;
    private List<VideoAudience> mData;
    /**
     * Passed to UserSimpleDetailDialog as a complementary pair: isAudience, then !isAudience.
     */
    private boolean mIsAudience = true;
    private AnchorIM mAnchorIM;
    private String mVid;
    /**
     * An audience member's vaccount must equal this value for the V mark to show.
     */
    private static final int V_ACCOUNT = 1;

    public AudienceAdapter(Context context, List<VideoAudience> list,boolean isAudience, String vid) {
        mContext = context;
        mData = list;
        mIsAudience = isAudience;
        mVid = vid;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout_* attributes are dropped and
        // RecyclerView applies its default layout params.
        View view = View.inflate(parent.getContext(),R.layout.item_audience_avatar,null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.setDataAndRefreshUI(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // Both a null list and an empty list give zero items, so onBindViewHolder never reads a
        // null mData.
        if (mData == null || mData.size() == 0){
            return 0;
        }else {
            return mData.size();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final ImageView itemAudience;
        private VideoAudience mVideoAudience;
        private TextView mTvRichLevel;
        private ImageView mIVAudience;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemAudience = (ImageView) itemView.findViewById(R.id.iv_item_audience);
            mTvRichLevel = (TextView) itemView.findViewById(R.id.tv_rich_level);
            mIVAudience = (ImageView) itemView.findViewById(R.id.iv_v_audience);
        }

        public void setDataAndRefreshUI(VideoAudience videoAudience) {
            mVideoAudience = videoAudience;
            ImageLoaderProxy.getInstance().loadCircleImage(mContext, videoAudience.avatar,
                    R.drawable.big_video_avatar, itemAudience);
            // If rich_level is null, both badges are hidden. If the alias is "平民", the level text
            // is hidden and the V mark shows only when vaccount is 1. Any other alias hides the V
            // mark and lets InfoHandleUtil fill the level view. For example, alias "平民" with
            // vaccount 1 shows only the V mark.
            RichLevelData richLevel = videoAudience.rich_level;
            if(richLevel != null){
                if("平民".equals(richLevel.alias)){
                    mTvRichLevel.setVisibility(View.GONE);
                    if(videoAudience.vaccount == V_ACCOUNT){
                        mIVAudience.setVisibility(View.VISIBLE);
                    }else{
                        mIVAudience.setVisibility(View.GONE);
                    }
                }else{
                    mIVAudience.setVisibility(View.GONE);
                    InfoHandleUtil.setRichLevel(richLevel,mTvRichLevel);
                }
            }else{
                mTvRichLevel.setVisibility(View.GONE);
                mIVAudience.setVisibility(View.GONE);
            }

            // The listeners are set again on each bind, and onClick reads mVideoAudience when it
            // runs, so a recycled holder always acts on the item bound last.
            itemAudience.setOnClickListener(this);
            mTvRichLevel.setOnClickListener(this);
            mIVAudience.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The own-profile dialog opens only when the account has a non-null user_id that
            // equals this uid and FilterUtil.isLogin() is true. In every other case, including the
            // viewer's own uid while logged out, the other-user dialog opens.
            if(AppGlobalInfor.sUserAccount.user_id != null && AppGlobalInfor.sUserAccount.user_id.equals(mVideoAudience.uid)
                    && FilterUtil.isLogin()){
                new MeSimpleDetailDialog(mContext).show();
            }else {
                UserSimpleDetailDialog userSimpleDetailDialog = new UserSimpleDetailDialog(mContext, mVideoAudience.uid, mIsAudience, !mIsAudience);
                userSimpleDetailDialog.setChatBack(new UserSimpleDetailDialog.AnchorChatBack() {
                    @Override
                    public void chat() {
                        // mAnchorIM is read when chat is pressed, so a chat action with no
                        // AnchorIM set does nothing.
                        if(mAnchorIM != null){
                            mAnchorIM.onAnchorMessage(mVideoAudience.nick,mVideoAudience.uid);
                        }
                    }
                });
                // The adapter's vid is given to the dialog as its group ID.
                userSimpleDetailDialog.setGroupID(mVid);
                userSimpleDetailDialog.show();
            }
        }
    }

    /**
     * Can be called after construction; the value is picked up the next time a chat action runs.
     */
    public void addShowAnchorIm(AnchorIM im){
        mAnchorIM = im;
    }
}
