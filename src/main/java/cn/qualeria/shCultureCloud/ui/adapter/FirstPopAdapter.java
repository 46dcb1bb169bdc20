/*
 * Adapter for a menu list in MainActivity that shows one text label, an icon and an arrow per row,
 * built from parallel arrays indexed by position. The items array sets the row count, so both icon
 * arrays must be at least as long. selectItem marks one row to be drawn with the highlight colours
 * and the pressed icons.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.ui.MainActivity;

public class FirstPopAdapter extends BaseAdapter {
    private String[] items;
    private int[] icons;
    private int[] styleLayoutPreIcons;
    /**
     * Defaults to the first row; setSelectItem does not redraw, so callers must call
     * notifyDataSetChanged.
     */
    private int selectItem = 0;
    private MainActivity context;


    public FirstPopAdapter(MainActivity mainActivity, String[] items,
                           int[] icons, int[] styleLayoutPreIcons) {
        this.context = mainActivity;
        this.items = items;
        this.icons = icons;
        this.styleLayoutPreIcons = styleLayoutPreIcons;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces all three arrays at once so they stay aligned by index; the list does not redraw
     * until notifyDataSetChanged is called.
     */
    public void setData(String[] items, int[] icons, int[] styleLayoutPreIcons) {
        this.items = items;
        this.icons = icons;
        this.styleLayoutPreIcons = styleLayoutPreIcons;
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int position) {
        this.selectItem = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagHolder tagHolder = null;
        // Recycled rows keep their TagHolder as the view tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ttf_item, null);
            tagHolder = new TagHolder(convertView);
            convertView.setTag(tagHolder);
        } else {
            tagHolder = (TagHolder) convertView.getTag();
        }
        if (position == selectItem) {
            // This is the eight-digit #AARRGGBB form, a mostly opaque dark background. Both
            // branches set every styled view, so a recycled row never keeps its old highlight.
            convertView.setBackgroundColor(Color.parseColor("#e507161c"));
            tagHolder.itemView.setTextColor(Color.parseColor("#00ffff"));
            tagHolder.imageView.setImageResource(styleLayoutPreIcons[position]);
            tagHolder.arrowImage.setImageResource(R.drawable.arroe_right_pre);
        } else {
            convertView.setBackgroundResource(R.drawable.signmenu_text_bg);
            tagHolder.itemView.setTextColor(Color.WHITE);
            tagHolder.imageView.setImageResource(icons[position]);
            tagHolder.arrowImage.setImageResource(R.drawable.arroe_right_nor);
        }

        tagHolder.itemView.setText(items[position]);
        return convertView;
    }

    class TagHolder {
        ImageView imageView;
        TextView itemView;
        ImageView arrowImage;

        public TagHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.ti_image);
            arrowImage = (ImageView) convertView.findViewById(R.id.ti_image2);
            itemView = (TextView) convertView.findViewById(R.id.ti_info);
        }
    }
}
