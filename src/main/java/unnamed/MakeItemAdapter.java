/*
 * Holds two lists side by side and picks one by type. Both getItemCount and onBindViewHolder read
 * the list that matches the type, so setType re-binds every row. Each row draws an oval
 * GradientDrawable as its swatch and gives the label the same colour as the ring. Clicks go to the
 * OnItemClickListener with the holder's adapter position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeBeautyInfo;
import com.melvivo.cn.zhengjianzhao.domain.MakeBgColorInfo;

import java.util.ArrayList;

/**
 * The editor's bottom list. Type 1 lists background colours, each as a swatch of its colours with
 * the selected one ringed; type 2 lists the beauty items.
 */
public class MakeItemAdapter extends RecyclerView.Adapter<MakeItemAdapter.ItemHolder> {

    public static final int TYPE_BG_COLOR = 1;
    public static final int TYPE_BEAUTY = 2;

    public Context context;
    public ArrayList<MakeBgColorInfo> bgColors;
    public ArrayList<MakeBeautyInfo> beautyItems;
    /**
     * Starts on background colours, so the constructor's list shows first; beautyItems stays null
     * until setBeautyItems is called.
     */
    public int type = TYPE_BG_COLOR;
    public OnItemClickListener onItemClickListener;

    public MakeItemAdapter(Context context, ArrayList<MakeBgColorInfo> bgColors) {
        this.context = context;
        this.bgColors = bgColors;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Chooses the list shown: TYPE_BG_COLOR or TYPE_BEAUTY.
     */
    public void setType(int type) {
        this.type = type;
        // A full refresh is needed because both the row count and every row's content depend on
        // the type.
        notifyDataSetChanged();
    }

    public void setBgColors(ArrayList<MakeBgColorInfo> bgColors) {
        this.bgColors = bgColors;
        notifyDataSetChanged();
    }

    public void setBeautyItems(ArrayList<MakeBeautyInfo> beautyItems) {
        this.beautyItems = beautyItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_make, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        boolean selected;
        if (type == TYPE_BG_COLOR) {
            MakeBgColorInfo info = bgColors.get(position);
            holder.nameView.setText(info.getCname());
            selected = info.isSelected();
            // The colour string is comma-separated hex without a leading "#". A gradient needs two
            // colours, so a single entry is repeated: "FF0000" gives a one-part array, two colour
            // slots, and min(i,0)=0 for both, which is a flat red. "FF0000,0000FF" fades from red
            // at the top to blue at the bottom. An entry that Color.parseColor cannot read throws
            // IllegalArgumentException during binding.
            if (!TextUtils.isEmpty(info.getColors())) {
                String[] parts = info.getColors().split(",");
                int[] colors = new int[Math.max(2, parts.length)];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Color.parseColor("#" + parts[Math.min(i, parts.length - 1)]);
                }
                swatch.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                swatch.setColors(colors);
            } else {
                // A missing or empty colour string falls back to a plain grey disc.
                swatch.setColor(Color.GRAY);
            }
        } else {
            MakeBeautyInfo info = beautyItems.get(position);
            holder.nameView.setText(info.getFname());
            selected = info.isSelected();
            swatch.setColor(Color.GRAY);
        }
        // Selected items use colorAccent and the others white, and the same colour is reused for
        // the ring and the label.
        int ringColor = context.getResources().getColor(selected ? R.color.colorAccent : android.R.color.white);
        // The ring is 3dp when selected and 1dp otherwise, converted with the display density; at
        // density 2.75 that is round(8.25)=8 px or round(2.75)=3 px.
        swatch.setStroke(Math.round(context.getResources().getDisplayMetrics().density * (selected ? 3 : 1)), ringColor);
        holder.swatchView.setBackground(swatch);
        holder.nameView.setTextColor(ringColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows rows that have moved since binding.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (type == TYPE_BG_COLOR) {
            return bgColors == null ? 0 : bgColors.size();
        }
        // The beauty type with no list set yet shows zero rows instead of failing.
        return beautyItems == null ? 0 : beautyItems.size();
    }

    /**
     * Looks up the swatch view and the name label once for each inflated item_make row.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public View swatchView;
        public TextView nameView;

        public ItemHolder(View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(R.id.item_make_swatch);
            nameView = itemView.findViewById(R.id.item_make_name);
        }
    }
}
