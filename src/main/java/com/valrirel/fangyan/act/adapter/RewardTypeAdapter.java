/*
 * Builds a list of reward rows, one for each icon resource id, giving each row position a fixed
 * name and amount string and a count text shared by all rows. getView inflates a new row on every
 * call and sets the icon from the array. A switch on the position then sets the texts and decides
 * which of the money, name, th and divider views are shown. setCountText stores new text and asks
 * the list to redraw, so every row built after that shows the new count.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class RewardTypeAdapter extends BaseAdapter {

    private Context context;

    /**
     * The array length sets the number of rows. Positions past 8 reach the switch default and get
     * only their icon and the count text.
     */
    private int[] iconResIds;
    String countText = "0";
    /**
     * Reassigned on every getView call, so it holds the count view of whichever row was built most
     * recently.
     */
    public TextView rewardCountView;

    public RewardTypeAdapter(Context context, int[] iconResIds) {
        super();
        this.context = context;
        this.iconResIds = iconResIds;
    }

    @Override
    public int getCount() {
        return iconResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return iconResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The passed convertView is replaced rather than reused, so each row starts with its
        // layout's default visibility and the switch below only changes what differs from those
        // defaults.
        convertView = LayoutInflater.from(context).inflate(R.layout.reward_type_item, null);

        ImageView iconView = ((ImageView) convertView.findViewById(R.id.iv_reward_icon));
        // getItem boxes the int resource id as an Integer, and this cast unboxes it back to the
        // drawable id.
        iconView.setImageResource((Integer) getItem(position));

        Button fyGivenButton = ((Button) convertView.findViewById(R.id.btn_fy_given));
        TextView nameView = ((TextView) convertView.findViewById(R.id.tv_reward_name));
        TextView moneyView = ((TextView) convertView.findViewById(R.id.tv_reward_money));
        TextView thView = ((TextView) convertView.findViewById(R.id.tv_reward_th));
        ImageView lineView = ((ImageView) convertView.findViewById(R.id.iv_line));
        rewardCountView = (TextView) convertView.findViewById((R.id.reward_count));
        rewardCountView.setText(countText);

        // Position 0 shows the count and the divider. Positions 3 and 6 hide the divider. Position
        // 8 hides the name, money and divider and shows thView. The other positions format
        // reward_yuan with their own literal amount string.
        switch (position) {
            case 0:
                moneyView.setVisibility(View.VISIBLE);
                moneyView.setText(context.getString(R.string.reward_m_fy_give));

                nameView.setText(context.getString(R.string.reward_name_random_rp));
                lineView.setVisibility(View.VISIBLE);
                rewardCountView.setVisibility(View.VISIBLE);

                break;

            case 1:
                moneyView.setText(context.getString(R.string.reward_yuan, "< 1"));
                nameView.setText(context.getString(R.string.reward_name_random));
                break;

            case 2:
                moneyView.setText(context.getString(R.string.reward_yuan, "0.5"));
                nameView.setText(context.getString(R.string.reward_name_wm));
                break;

            case 3:
                moneyView.setText(context.getString(R.string.reward_yuan, "5.20"));
                lineView.setVisibility(View.GONE);
                nameView.setText(context.getString(R.string.reward_name_wan));
                break;

            case 4:
                moneyView.setText(context.getString(R.string.reward_yuan, "7.56"));
                nameView.setText(context.getString(R.string.reward_name_xkl));
                break;

            case 5:
                moneyView.setText(context.getString(R.string.reward_yuan, "9.18"));
                nameView.setText(context.getString(R.string.reward_name_jyb));
                break;

            case 6:
                moneyView.setText(context.getString(R.string.reward_yuan, "13.14"));
                lineView.setVisibility(View.GONE);
                nameView.setText(context.getString(R.string.reward_name_ysys));
                break;

            case 7:
                moneyView.setText(context.getString(R.string.reward_yuan, "80.13"));
                nameView.setText(context.getString(R.string.reward_name_bnys));
                break;

            case 8:
                moneyView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                thView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * Every row's count view reads this text. Because getView rebuilds each row from scratch,
     * notifying the list is enough to put the new text into all visible rows.
     */
    public void setCountText(String text) {
        this.countText = text;
        this.notifyDataSetChanged();
    }
}
