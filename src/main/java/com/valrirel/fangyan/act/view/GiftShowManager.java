/*
 * Shows incoming gift rewards in two stacked slots inside a container. Each gift is animated in,
 * combo gifts are extended, and each gift slides out after a timed delay. addGift decides for each
 * gift whether it extends a combo already on screen, fills a free slot, replaces a slot holding a
 * lower amount, or waits in a queue ordered by amount. A chosen gift flows through obtainGiftData,
 * createGiftView and startGiftAnim. Timers and combo updates run as messages on mHandler, whose
 * exit and removal cases free slots, remove views and, once the container is empty, show the
 * largest fresh queued gift or reset the slot fields.
 */
package com.valrirel.fangyan.act.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.GiftData;
import com.valrirel.fangyan.service.msg.body.InGiftReward;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GiftShowManager {
    private String TAG = GiftShowManager.class.getSimpleName();
    private Activity mActivity;
    private FrameLayout mGiftContainer;
    private View mGiftTopView, mGiftBottomView;
    /**
     * Waiting gifts keyed by amount, largest first; addGift keeps it at no more than four entries.
     */
    private TreeMap<Float, InGiftReward> mGiftQueue;
    /**
     * Gift metadata by gift_id, filled by getGiftData; entries are added or overwritten but never
     * removed.
     */
    private HashMap<Integer, GiftData> mGiftData = new HashMap<Integer, GiftData>();
    /**
     * Starts true and is only ever set to false, so the refresh-and-retry path in addGift runs at
     * most once per manager.
     */
    private boolean mCanGetData = true;
    /**
     * Gifts currently shown in each slot; insertJudge compares new gifts against their amount and
     * uid, and judgeDoubleHit against their uid and gift_id.
     */
    private InGiftReward mTopGift, mBottomGift;
    private AnimatorSet mSet_1, mSet_2;
    /**
     * Timings in milliseconds that feed the handler delays and animator durations; mGiftAnimCount
     * counts handled gifts for systemGC.
     */
    private int mStartTime = 400, mLimitTime = 100, mRemainTime = 2350, mRunTime = 250, mGiftAnimCount;
    private int mLimitCommonTime = 1000, mJumpCommonTime = 500, mEndTime = 400, mMarginTop;
    private int mTimeOut = 5000, mAnimaDistance;
    private static final int BOTTOM_DOUBLE_HIT_GIFT = 1, TOP_DOUBLE_HIT_GIFT = 2;
    private static final int START_EXIT_BOTTOM_ANIM = 3, START_EXIT_TOP_ANIM = 4, CONVERT_BOTTOM_STATE_NORMAL = 5;
    private static final int CONVERT_TOP_STATE_NORMAL = 6, REMOVE_GIFT_VIEW = 7, RESET_ADD_GIFT = 8;
    private boolean mTopGiftIsDoubleHit = false, mBottomGiftIsDoubleHit = false;
    /**
     * Recommend marks a slot as free for judgeShow, and Normal as occupied; the exit cases of
     * mHandler set a slot back to Recommend.
     */
    private Access mTopState = Access.Recommend, mBottomState = Access.Recommend;

    private enum Access {
        Recommend, Normal, NOT
    }

    private enum ItemPosition {
        TopItem, BottomItem
    }

    /**
     * The activity must be set before initData, which converts dp values and loads gift data
     * through it.
     */
    public GiftShowManager(Activity activity, FrameLayout mGiftContainer) {
        this.mActivity = activity;
        this.mGiftContainer = mGiftContainer;
        init();
        initData();
        initAnim();
    }

    private void init() {
        // The comparator sorts keys in descending order, so firstEntry is the largest amount and
        // pollLastEntry removes the smallest. Equal amounts held in different Float objects
        // compare as -1, never 0, so a gift whose amount matches a queued one is added as its own
        // entry instead of replacing it.
        mGiftQueue = new TreeMap<Float, InGiftReward>(new Comparator<Float>() {
            @Override
            public int compare(Float o1, Float o2) {
                if (o1 == o2) {
                    return 0;
                }
                return o2 - o1 > 0.0f ? 1 : -1;
            }
        });
    }

    private void initData() {
        // The bottom slot is pushed 60dp below the top slot; the top slot gets no margin.
        mMarginTop = DeviceUtils.dp2px(mActivity, 60);
        // Distance used both for the slide-in of content and image and for the slide-out in
        // startExitAnim.
        mAnimaDistance = DeviceUtils.dp2px(mActivity, 270);
        getGiftData();
    }

    private void getGiftData() {
        // A null list leaves the map unchanged; gifts with gift_type 3 are skipped, so they count
        // as unknown in addGift.
        List<GiftData> giftData = BackendBridge.getInstance().getUsableGiftData();
        if (giftData != null) {
            for (GiftData obj : giftData) {
                if (obj.gift_type != 3) {
                    mGiftData.put(obj.gift_id, obj);
                }
            }
        }
    }

    private void initAnim() {
        // Two identical scale-and-fade sets are built, one for each slot, so both combo counters
        // can animate at once; doubleHitAnim sets their targets later.
        ObjectAnimator objectAnimator_x_1 = new ObjectAnimator();
        objectAnimator_x_1.setPropertyName("scaleX");
        objectAnimator_x_1.setFloatValues(new float[] {
                3, 1
        });
        ObjectAnimator objectAnimator_alpha_1 = new ObjectAnimator();
        objectAnimator_alpha_1.setPropertyName("alpha");
        objectAnimator_alpha_1.setFloatValues(new float[] {
                0, 1
        });
        ObjectAnimator objectAnimator_y_1 = new ObjectAnimator();
        objectAnimator_y_1.setPropertyName("scaleY");
        objectAnimator_y_1.setFloatValues(new float[] {
                3, 1
        });
        mSet_1 = new AnimatorSet();
        mSet_1.playTogether(objectAnimator_x_1, objectAnimator_y_1, objectAnimator_alpha_1);
        // Scale runs from 3 down to 1 over mRunTime (250ms), and the overshoot makes the counter
        // dip past 1 before settling.
        mSet_1.setInterpolator(new OvershootInterpolator(1.5f));
        mSet_1.setDuration(mRunTime);
        ObjectAnimator objectAnimator_x_2 = new ObjectAnimator();
        objectAnimator_x_2.setPropertyName("scaleX");
        objectAnimator_x_2.setFloatValues(new float[] {
                3, 1
        });
        ObjectAnimator objectAnimator_alpha_2 = new ObjectAnimator();
        objectAnimator_alpha_2.setPropertyName("alpha");
        objectAnimator_alpha_2.setFloatValues(new float[] {
                0, 1
        });
        ObjectAnimator objectAnimator_y_2 = new ObjectAnimator();
        objectAnimator_y_2.setPropertyName("scaleY");
        objectAnimator_y_2.setFloatValues(new float[] {
                3, 1
        });
        mSet_2 = new AnimatorSet();
        mSet_2.playTogether(objectAnimator_x_2, objectAnimator_y_2, objectAnimator_alpha_2);
        mSet_2.setInterpolator(new OvershootInterpolator(1.5f));
        mSet_2.setDuration(mRunTime);
    }

    /**
     * 添加礼物入口
     */
    public void addGift(InGiftReward message) {
        // Locks on this manager for the whole decision, including the retry that mHandler feeds
        // back in through RESET_ADD_GIFT.
        synchronized (this) {
            // 特殊礼物或本地已有该礼物数据时正常处理，否则重新获取礼物数据
            if (message.gift_id == 1000 || message.gift_id == 1002 || mGiftData.containsKey(message.gift_id)
                    || message.gift_id == -100) {
                // The checks run in order: combo extension, free slot, the current user's own
                // gift, then replacement by amount. Only the last fallthrough queues the gift.
                if (judgeDoubleHit(message)) {
                    // 处理连击礼物
                    systemGC();
                } else if (judgeShow(message)) {
                    // 判断礼物是否显示
                    systemGC();
                } else if (message.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id) && mTopGift != null
                        && mBottomGift != null) {
                    // 如果是主播自己的礼物
                    insertJudge(message, mTopGift, mBottomGift, true);
                    // The result of insertJudge is ignored here, so a gift from the current user
                    // that replaces neither slot is neither shown nor queued.
                    systemGC();
                } else if (mTopGift != null && mBottomGift != null && insertJudge(message, mTopGift, mBottomGift, false)) {
                    systemGC();
                } else {
                    // 队列超过3个时移除价值最小的礼物，再加入新礼物
                    if (mGiftQueue.size() > 3) {
                        // With four entries queued, the smallest amount is dropped before the new
                        // one is added. A queue of 3 grows to 4, and a queue of 4 stays at 4.
                        mGiftQueue.pollLastEntry();
                    }
                    // This timestamp is what the REMOVE_GIFT_VIEW case checks against mTimeOut
                    // (5000ms) to drop stale entries.
                    message.time = System.currentTimeMillis();
                    mGiftQueue.put(message.amount, message);
                }
            } else {
                // 重新获取礼物数据或者新礼物增加
                if (mCanGetData) {
                    Log.i(TAG, "重新获取礼物数据数据");
                    mCanGetData = false;
                    // The refreshed map only affects the retry, which is posted 1000ms later. If
                    // the gift is still unknown then, mCanGetData is already false and the retry
                    // is only logged.
                    getGiftData();
                    Message handler_message = Message.obtain();
                    handler_message.what = RESET_ADD_GIFT;
                    handler_message.obj = message;
                    mHandler.sendMessageDelayed(handler_message, 1000);
                }
                Log.e(TAG, "backend gift no download~");
            }
        }

    }

    private void systemGC() {
        // Increments only on the paths where a gift is shown or extends a combo, so queued gifts
        // don't count. The 50th, 100th and later handled gifts trigger a collection.
        mGiftAnimCount++;
        if (mGiftAnimCount % 50 == 0) {
            System.gc();
        }
    }

    /**
     * 判断是否直接显示
     */
    private boolean judgeShow(InGiftReward message) {
        // The bottom slot is filled before the top, so the first gift after a reset always goes to
        // the bottom.
        if (mBottomState == Access.Recommend) {
            // 如果底部没有显示礼物，直接显示
            mBottomState = Access.Normal;
            obtainGiftData(ItemPosition.BottomItem, message);
            return true;
        } else if (mTopState == Access.Recommend) {
            // 如果顶部没有，直接显示在顶部
            mTopState = Access.Normal;
            obtainGiftData(ItemPosition.TopItem, message);
            return true;
        }
        return false;
    }

    /**
     * 如果是连击礼物
     */
    private boolean judgeDoubleHit(InGiftReward message) {
        // A combo only extends a slot whose current gift is also gift_type 2, from the same uid
        // (case-insensitive) and with the same gift_id. The bottom slot is checked first.
        if (message.gift_type == 2) {
            if (mBottomGiftIsDoubleHit && message.uid.equalsIgnoreCase(mBottomGift.uid)
                    && message.gift_id == mBottomGift.gift_id) {
                // A slot whose state is back to Recommend is already sliding out, so a matching
                // combo there falls through and is treated as a new gift.
                if (mBottomGift != null && mBottomState != Access.Recommend) {
                    // 如果是底部的连击礼物
                    Message handler_message = Message.obtain();
                    handler_message.what = BOTTOM_DOUBLE_HIT_GIFT;
                    handler_message.obj = message;
                    // The counter update is posted to mHandler instead of run here, so the view
                    // work happens on the handler's looper thread.
                    mHandler.sendMessage(handler_message);
                    return true;
                }
            } else if (mTopGiftIsDoubleHit && message.uid.equalsIgnoreCase(mTopGift.uid)
                    && message.gift_id == mTopGift.gift_id) {
                if (mTopGift != null && mTopState != Access.Recommend) {
                    // 如果是顶部的连击礼物
                    Message handler_message = Message.obtain();
                    handler_message.what = TOP_DOUBLE_HIT_GIFT;
                    handler_message.obj = message;
                    mHandler.sendMessage(handler_message);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 礼物处理逻辑
     */
    private boolean insertJudge(InGiftReward message, InGiftReward topGiftMessage, InGiftReward bottomGiftMessage,
            boolean isJudgeCurrentUser) {
        // A positive value means the top gift is worth more, which makes bottom the slot to
        // replace; on a tie both conditions below hold and bottom is checked first.
        float subAmount = topGiftMessage.amount - bottomGiftMessage.amount;
        // The current user's gift takes priority: in the first three cases it replaces a slot
        // unconditionally, and only when both slots hold the user's own gifts must it beat the
        // lighter one.
        if (isJudgeCurrentUser) {
            if (!bottomGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)
                    && topGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)) {
                // 第一种情况
                // 如果底部的礼物的显示对象不是主播，顶部是
                // 1、直接替换底部的礼物数据
                startInsert(mGiftBottomView, ItemPosition.BottomItem, message);
            } else if (!topGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)
                    && bottomGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)) {
                // 第二种情况
                // 如果底部的礼物的显示对象是主播，顶部不是主播
                // 1、直接替换顶部的礼物数据
                startInsert(mGiftTopView, ItemPosition.TopItem, message);
            } else if (!bottomGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)
                    && !topGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)) {
                // 第三种情况
                // 如果顶部和底部的礼物的显示对象都不是是主播
                // 1、判断底部重量比较顶部轻，如果是则直接替换底部礼物数据
                if (subAmount >= 0) {
                    // Example: top 5, bottom 3, neither from the current user gives subAmount 2,
                    // so the user's new gift replaces the bottom one.
                    startInsert(mGiftBottomView, ItemPosition.BottomItem, message);
                } else {
                    startInsert(mGiftTopView, ItemPosition.TopItem, message);
                }
            } else {
                // 第四种情况
                // 如果顶部和底部的礼物的显示对象都是主播
                // 1、新礼物大于较轻的一方时，替换该位置的礼物数据
                if (message.amount > bottomGiftMessage.amount && subAmount >= 0) {
                    // 判断数据
                    startInsert(mGiftBottomView, ItemPosition.BottomItem, message);
                } else if (message.amount > topGiftMessage.amount && subAmount <= 0) {
                    startInsert(mGiftTopView, ItemPosition.TopItem, message);
                } else {
                    return false;
                }
            }
        } else {
            // Other users' gifts never push out a slot held by the current user, and they must
            // always be larger than the gift they replace.
            if (!bottomGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)
                    && !topGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)) {
                // 第三种情况
                // 如果顶部和底部的礼物的显示对象都不是是主播
                // 1、判断底部重量比较顶部轻，如果是则直接替换底部礼物数据
                if (message.amount > mBottomGift.amount && subAmount >= 0) {
                    // 判断数据
                    startInsert(mGiftBottomView, ItemPosition.BottomItem, message);
                } else if (message.amount > mTopGift.amount && subAmount <= 0) {
                    // Example: top 3, bottom 5 gives subAmount -2; a new gift of 4 fails the
                    // bottom test but beats 3, so it replaces the top. A gift of 2 fails both and
                    // returns false, so addGift queues it.
                    startInsert(mGiftTopView, ItemPosition.TopItem, message);
                } else {
                    return false;
                }
            } else if (!bottomGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)
                    && topGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)) {
                // 第一种情况
                // 如果底部的礼物的显示对象不是主播，顶部是
                // 1、只有新的礼物数据大于底部礼物数据的时候，直接替换底部礼物的数据
                if (message.amount > mBottomGift.amount) {
                    startInsert(mGiftBottomView, ItemPosition.BottomItem, message);
                } else {
                    return false;
                }
            } else if (!topGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)
                    && bottomGiftMessage.uid.equalsIgnoreCase(AppGlobalInfor.sUserAccount.user_id)) {
                // 第二种情况
                // 如果底部的礼物的显示对象是主播，顶部不是主播
                // 1、只有新的礼物数据大于顶部礼物数据的时候，直接替换顶部礼物的数据
                if (message.amount > mTopGift.amount) {
                    startInsert(mGiftTopView, ItemPosition.TopItem, message);
                } else {
                    return false;
                }
            } else {
                // 第五种情况
                // 1、判断新的礼物数据是否大于底部礼物或者顶部礼物数据，如果随而大于，替换数据
                // 2、底部礼物和顶部礼物数据大小的大小影响替换礼物的数据
                if (message.amount > mBottomGift.amount && subAmount >= 0) {
                    // 判断数据
                    startInsert(mGiftBottomView, ItemPosition.BottomItem, message);
                } else if (message.amount > topGiftMessage.amount && subAmount <= 0) {
                    startInsert(mGiftTopView, ItemPosition.TopItem, message);
                } else {
                    return false;
                }
            }
        }
        // True means a slot was replaced and the gift is now on screen.
        return true;
    }

    private void startInsert(View animView, ItemPosition itemPosition, InGiftReward message) {
        if (itemPosition == ItemPosition.BottomItem) {
            // The pending timed exit for the old gift is cancelled, because the old view is slid
            // out right now and the new gift schedules its own exit.
            mHandler.removeMessages(START_EXIT_BOTTOM_ANIM);
            // The old view is only removed after the delay set in startExitAnim, while the new
            // view is added right away, so both overlap briefly in the container.
            startExitAnim(animView);
            obtainGiftData(itemPosition, message);
        } else {
            mHandler.removeMessages(START_EXIT_TOP_ANIM);
            startExitAnim(animView);
            obtainGiftData(itemPosition, message);
        }
    }

    private void obtainGiftData(ItemPosition itemPosition, InGiftReward message) {
        if (itemPosition == ItemPosition.BottomItem) {
            mBottomGift = message;
            // Only gift_type 2 marks a slot as open to combo extension in judgeDoubleHit.
            if (message.gift_type == 2) {
                mBottomGiftIsDoubleHit = true;
            } else {
                mBottomGiftIsDoubleHit = false;
            }
        } else {
            mTopGift = message;
            if (message.gift_type == 2) {
                mTopGiftIsDoubleHit = true;
            } else {
                mTopGiftIsDoubleHit = false;
            }
        }
        createGiftView(itemPosition, message);
    }

    private void createGiftView(ItemPosition position, InGiftReward giftMessage) {
        View giftView = null;
        // Gift -100 uses its own layout, so it gets no background switch and no image lookup
        // below.
        if (giftMessage.gift_id == -100) {
            giftView = View.inflate(mActivity, R.layout.red_packet_anim_item, null);
        } else {
            giftView = View.inflate(mActivity, R.layout.reward_gift_item, null);
            View bgView = giftView.findViewById(R.id.reward_item_bg);
            if (giftMessage.gift_type == 2) {
                bgView.setBackgroundResource(R.drawable.double_hit_gift_bg);
            } else {
                bgView.setBackgroundResource(R.drawable.common_gift_bg);
            }
        }

        RelativeLayout content_layout = (RelativeLayout) giftView.findViewById(R.id.rl_container);
        ImageView headImg = (ImageView) giftView.findViewById(R.id.avatar);
        TextView nameText = (TextView) giftView.findViewById(R.id.name);
        TextView contentText = (TextView) giftView.findViewById(R.id.content);
        ImageView giftImg = (ImageView) giftView.findViewById(R.id.iv_gift_img_type);
        MagicTextView giftCount = (MagicTextView) giftView.findViewById(R.id.gift_num);

        if (!mActivity.isFinishing()) {
            // Image loads are skipped while the activity is finishing.
            ImageLoaderProxy.getInstance().loadCircleImage(mActivity, giftMessage.avatar, R.drawable.default_portrait,
                    headImg);
        }
        nameText.setText(giftMessage.nick);
        contentText.setText(giftMessage.describe);
        GiftData giftBackendData = null;
        if (!mActivity.isFinishing() && giftMessage.gift_id != -100) {
            // Ids 1000 and 1002 use bundled drawables; any other id relies on mGiftData, which
            // addGift checked before showing it.
            if (giftMessage.gift_id == 1000) {
                giftImg.setImageResource(R.drawable.lollipop);
            } else if (giftMessage.gift_id == 1002) {
                giftImg.setImageResource(R.drawable.gold_faeces);
            } else {
                giftBackendData = mGiftData.get(giftMessage.gift_id);
                ImageLoaderProxy.getInstance().loadImage(mActivity, giftBackendData.imgPath, giftImg);
            }
        }
        // This count is later replaced by startGiftAnim, which sets it again for gift_type 2 and
        // hides it for every other type.
        if (giftMessage.combo != 1) {
            giftCount.setText("x" + giftMessage.combo);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        if (position == ItemPosition.BottomItem) {
            params.topMargin = mMarginTop;
        }
        // Each gift gets a fresh view, which is added here and removed only by the
        // REMOVE_GIFT_VIEW case.
        mGiftContainer.addView(giftView, params);
        startGiftAnim(giftMessage, position, giftView, content_layout, giftImg, giftCount);
    }

    private void startGiftAnim(InGiftReward message, ItemPosition position, final View giftView,
            RelativeLayout content_layout, ImageView giftImage, MagicTextView giftCount) {
        if (position == ItemPosition.BottomItem) {
            mGiftBottomView = giftView;
            // The view is stored as the slot's current view, and its exit is scheduled from the
            // gift type. Type 1 waits 400 + 3×1000 + 2×500 = 4400ms, covering both image jumps
            // below. Other types wait 400 + 250 + 2350 = 3000ms.
            mHandler.sendEmptyMessageDelayed(CONVERT_BOTTOM_STATE_NORMAL, mStartTime + mLimitTime);
            if (message.gift_type == 1) {
                mHandler.sendEmptyMessageDelayed(START_EXIT_BOTTOM_ANIM, mStartTime + (mLimitCommonTime * 3)
                        + (mJumpCommonTime * 2));
            } else {
                mHandler.sendEmptyMessageDelayed(START_EXIT_BOTTOM_ANIM, mStartTime + mRunTime + mRemainTime);
            }
        } else {
            mGiftTopView = giftView;
            mHandler.sendEmptyMessageDelayed(CONVERT_TOP_STATE_NORMAL, mStartTime + mLimitTime);
            if (message.gift_type == 1) {
                mHandler.sendEmptyMessageDelayed(START_EXIT_TOP_ANIM, mStartTime + (mLimitCommonTime * 3)
                        + (mJumpCommonTime * 2));
            } else {
                mHandler.sendEmptyMessageDelayed(START_EXIT_TOP_ANIM, mStartTime + mRunTime + mRemainTime);
            }
        }

        // The content slides in over 400ms, and the gift image follows 100ms later for the same
        // length.
        ObjectAnimator translation_content = ObjectAnimator.ofFloat(content_layout, "translationX", new float[] {
                0, mAnimaDistance
        });
        translation_content.setDuration(mStartTime);
        translation_content.setInterpolator(new AccelerateInterpolator());
        translation_content.start();

        ObjectAnimator translation_img = ObjectAnimator.ofFloat(giftImage, "translationX", new float[] {
                0, mAnimaDistance
        });
        translation_img.setDuration(mStartTime);
        translation_img.setStartDelay((long) mLimitTime);
        translation_img.setInterpolator(new AccelerateInterpolator());
        translation_img.start();

        if (message.gift_type == 2) {
            giftCount.setVisibility(View.VISIBLE);
            // 连击礼物的数量动画
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(giftCount, "scaleX", new float[] {
                    3, 1
            });
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(giftCount, "scaleY", new float[] {
                    3, 1
            });
            ObjectAnimator alpha = ObjectAnimator.ofFloat(giftCount, "alpha", new float[] {
                    0, 1
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(scaleX, scaleY, alpha);
            animSet.setDuration(mRunTime);
            // The combo counter pops in at 500ms, just after the slide-in finishes, and settles
            // over 250ms.
            animSet.setStartDelay(mStartTime + mLimitTime);
            animSet.setInterpolator(new OvershootInterpolator(1.5f));
            animSet.start();
            giftCount.setText("x" + message.combo);
        } else {
            // 非连击礼物不显示数量
            giftCount.setVisibility(View.GONE);
        }

        // Non-combo gifts get two 500ms image pulses to 1.3×. The first starts at 400 + 1000 =
        // 1400ms and the second at 400 + 2000 + 500 = 2900ms.
        if (message.gift_type != 2) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(giftImage, "scaleX", new float[] {
                    1, 1.3f, 1
            });
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(giftImage, "scaleY", new float[] {
                    1, 1.3f, 1
            });
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(scaleX, scaleY);
            animSet.setInterpolator(new OvershootInterpolator(1f));
            animSet.setStartDelay(mStartTime + mLimitCommonTime);
            animSet.setDuration(mJumpCommonTime);
            animSet.start();
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(giftImage, "scaleX", new float[] {
                    1, 1.3f, 1
            });
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(giftImage, "scaleY", new float[] {
                    1, 1.3f, 1
            });
            AnimatorSet animSet2 = new AnimatorSet();
            animSet2.playTogether(scaleX2, scaleY2);
            animSet2.setInterpolator(new OvershootInterpolator(1f));
            animSet2.setStartDelay(mStartTime + (mLimitCommonTime * 2) + mJumpCommonTime);
            animSet2.setDuration(mJumpCommonTime);
            animSet2.start();
        }
    }

    /**
     * Each combo hit restarts the slot's exit timer at 250 + 2350 = 2600ms from now, so a steady
     * combo keeps the gift on screen.
     */
    private void doubleHitAnim(ItemPosition mPosition, InGiftReward message) {
        if (mPosition == ItemPosition.BottomItem) {
            if (mGiftBottomView != null) {
                // The shared set is cancelled before its target changes, so a fast follow-up hit
                // restarts the pop instead of stacking on a running one.
                if (mSet_1.isRunning()) {
                    mSet_1.cancel();
                }
                mHandler.removeMessages(START_EXIT_BOTTOM_ANIM);
                mHandler.sendEmptyMessageDelayed(START_EXIT_BOTTOM_ANIM, mRunTime + mRemainTime);
                MagicTextView bottom_gift_count = (MagicTextView) mGiftBottomView.findViewById(R.id.gift_num);
                mSet_1.setTarget(bottom_gift_count);
                mSet_1.start();
                bottom_gift_count.setText("x" + message.combo);
            }
        } else {
            if (mGiftTopView != null) {
                if (mSet_2.isRunning()) {
                    mSet_2.cancel();
                }
                mHandler.removeMessages(START_EXIT_TOP_ANIM);
                mHandler.sendEmptyMessageDelayed(START_EXIT_TOP_ANIM, mRunTime + mRemainTime);
                MagicTextView top_gift_count = (MagicTextView) mGiftTopView.findViewById(R.id.gift_num);
                mSet_2.setTarget(top_gift_count);
                mSet_2.start();
                top_gift_count.setText("x" + message.combo);
            }
        }
    }

    private void startExitAnim(View obj) {
        final Message message = Message.obtain();
        message.obj = obj;
        message.what = REMOVE_GIFT_VIEW;
        // Removal is posted 100ms after the 400ms fade ends, so the view leaves the container only
        // once it is invisible.
        mHandler.sendMessageDelayed(message, mEndTime + 100);
        final View mShowGiftView = obj;
        ObjectAnimator translation = ObjectAnimator.ofFloat(mShowGiftView, "translationX", new float[] {
                0, -mAnimaDistance
        });
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mShowGiftView, "alpha", new float[] {
                1, 0
        });
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(translation, alpha);
        animSet.setDuration(mEndTime);
        animSet.start();
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * manager, and every delayed timer and combo update runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BOTTOM_DOUBLE_HIT_GIFT:
                InGiftReward message = (InGiftReward) msg.obj;
                doubleHitAnim(ItemPosition.BottomItem, message);
                break;
            case TOP_DOUBLE_HIT_GIFT:
                InGiftReward mTopMessage = (InGiftReward) msg.obj;
                doubleHitAnim(ItemPosition.TopItem, mTopMessage);
                break;
            case START_EXIT_BOTTOM_ANIM:
                // 开始执行底部消失动画
                mBottomState = Access.Recommend;
                startExitAnim(mGiftBottomView);
                break;
            case START_EXIT_TOP_ANIM:
                // 开始执行顶部消失动画
                mTopState = Access.Recommend;
                startExitAnim(mGiftTopView);
                break;
            case REMOVE_GIFT_VIEW:
                View obj = (View) msg.obj;
                mGiftContainer.removeView(obj);
                // The queue is drained only once both slots' views are gone. Because the new view
                // is added right away on a replacement, a replaced slot never triggers a drain.
                if (mGiftContainer.getChildCount() == 0) {
                    // 如果礼物队列大小为0，则重置数据，等待下次进入，否则传入最大的礼物
                    if (mGiftQueue.size() == 0) {
                        resetData();
                    } else {
                        // Entries are walked from the largest amount down and each is removed as
                        // it is read. Entries older than 5000ms are dropped, and the first fresh
                        // one is shown; only one gift is taken per removal.
                        Iterator iter = mGiftQueue.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            InGiftReward obtainMessage = (InGiftReward) entry.getValue();
                            iter.remove();
                            if (obtainMessage != null) {
                                if (System.currentTimeMillis() - obtainMessage.time > mTimeOut) {
                                    // 超过时间的礼物夯掉不显示
                                    continue;
                                } else {
                                    // 否则开始显示新的数据
                                    judgeShow(obtainMessage);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case CONVERT_BOTTOM_STATE_NORMAL:
                break;
            case CONVERT_TOP_STATE_NORMAL:
                break;
            case RESET_ADD_GIFT:
                InGiftReward add_gift_obj = (InGiftReward) msg.obj;
                // Retries a gift that was unknown before the refresh; addGift decides again with
                // the refreshed map.
                addGift(add_gift_obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Called only when both the container and the queue are empty, so the next gift starts again
     * in the bottom slot.
     */
    private void resetData() {
        mTopGift = null;
        mBottomGift = null;
        mGiftBottomView = null;
        mGiftTopView = null;
        mBottomGiftIsDoubleHit = false;
        mTopGiftIsDoubleHit = false;
        mBottomState = Access.Recommend;
        mTopState = Access.Recommend;
    }

}
