/*
 * Supplies rows for a settings list: each row shows a title, an optional value text, and colors
 * that depend on a mask flag and on the selected position. The adapter keeps the caller's list
 * object, so addItem, removeItem, setMask and setValue change that same list and then call
 * notifyDataSetChanged. setItems, setSelectedPosition and setValueVisible only store their value,
 * so the caller must trigger the redraw.
 */
package com.zalravo.wherelive.recode.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.UaTools;

import java.util.ArrayList;
import java.util.List;

public class CameraParamListAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it is only meaningful inside one call.
     */
    ViewHolder holder;
    /**
     * Replaced by the constructor's argument, which may be null. getCount then returns 0, so the
     * list never calls getView, which does no null check of its own.
     */
    private List<DropDownListItem> items = new ArrayList<DropDownListItem>();
    private Context context;
    private int valueVisibility = View.VISIBLE;



    /**
     * The highlighted row; a value outside 0..count-1 highlights none.
     */
    private int selectedPosition;

    public CameraParamListAdapter(Context context, List<DropDownListItem> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public DropDownListItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when rows are added or removed.
        return items == null ? 0 : position;
    }

    /**
     * position must lie in 0..size, else List.add throws; with a null list the call does nothing.
     */
    public void addItem(DropDownListItem item, int position) {
        if (items != null) {
            items.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        if (items != null) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * A masked row draws both texts in transparent_10_black, which overrides the selection
     * highlight.
     */
    public void setMask(int position, boolean isMask) {
        if (items != null) {
            items.get(position).setMask(isMask);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<DropDownListItem> items) {
        this.items = items;
    }

    public void setValue(int position, String value) {
        if (items != null) {
            items.get(position).setValue(value);
            notifyDataSetChanged();
        }
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, and sets the value visibility of each row
     * that has a value in getView; a row with an empty value stays hidden.
     */
    public void setValueVisible(int visibiluty) {
        this.valueVisibility = visibiluty;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        DropDownListItem item = items.get(position);

        // Inflates a row only when there is no recycled view, and caches its child views in the
        // tag so reused rows skip findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_camera_setting, null);

            holder = new ViewHolder();
            holder.item_text = (TextView) view.findViewById(R.id.item_text);
            holder.item_value = (TextView) view.findViewById(R.id.item_value);
            holder.layout_item = (LinearLayout) view.findViewById(R.id.layout_item);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.item_text.setText(item.getTitle());

        // An empty value hides the value text; a row with a value takes its visibility from
        // valueVisibility below.
        if (UaTools.isNull(item.getValue())) {
            holder.item_value.setVisibility(View.GONE);
        } else {
            holder.item_value.setVisibility(View.VISIBLE);
            holder.item_value.setText(item.getValue());
        }

        // Example with selectedPosition 2: unmasked row 2 gets accent_color, row 3 gets
        // transparent_80_black, and a masked row 2 gets transparent_10_black. Unmasked values
        // always use transparent_60_black.
        if (item.isMask()) {
            holder.item_text.setTextColor(context.getResources().getColor(R.color.transparent_10_black));
            holder.item_value.setTextColor(context.getResources().getColor(R.color.transparent_10_black));
        } else {
            if (selectedPosition == position) {
                holder.item_text.setTextColor(context.getResources().getColor(R.color.accent_color));
            } else {
                holder.item_text.setTextColor(context.getResources().getColor(R.color.transparent_80_black));
            }
            holder.item_value.setTextColor(context.getResources().getColor(R.color.transparent_60_black));
        }

        // Applied last to rows with a value, so a recycled row never shows an old value.
        if (!UaTools.isNull(item.getValue())) {
            holder.item_value.setVisibility(valueVisibility);
        }
        return view;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not notify; call notifyDataSetChanged to repaint the highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private class ViewHolder {
        private LinearLayout layout_item;
        private TextView item_text;
        private TextView item_value;
    }
}
