/*
 * Binds MakeSizeInfo rows into item_make_size cells. The list is never null, because the
 * constructor and setData replace null with an empty list. Selection is shown through the row
 * view's selected state. Only the edit button forwards clicks to OnItemClickListener, together
 * with the holder's position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;

import java.util.ArrayList;

/**
 * Grid of photo sizes. Each cell shows the name and the size in mm or px and is marked when
 * selected. The custom ("auto", pid 100001) entry has an edit button that reports its position to
 * the item click listener.
 */
public class MakeSizeAdapter extends RecyclerView.Adapter<MakeSizeAdapter.SizeViewHolder> {

    public final Context context;
    public ArrayList<MakeSizeInfo> data;
    public OnItemClickListener onItemClickListener;

    public MakeSizeAdapter(Context context, ArrayList<MakeSizeInfo> data) {
        this.context = context;
        this.data = data != null ? data : new ArrayList<MakeSizeInfo>();
    }

    public void setData(ArrayList<MakeSizeInfo> data) {
        this.data = data != null ? data : new ArrayList<MakeSizeInfo>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public SizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_make_size, parent, false);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SizeViewHolder holder, int position) {
        MakeSizeInfo info = data.get(position);
        holder.nameTv.setText(info.getName());
        // Both texts are built on every bind from the size_px_tip and size_mm_tip formats, which
        // receive the width first and then the height.
        String px = String.format(context.getString(R.string.size_px_tip), info.getWpx(), info.getHpx());
        String mm = String.format(context.getString(R.string.size_mm_tip), info.getWmm(), info.getHmm());
        // Fixed sizes show mm and px together. The custom entry shows only what has been set,
        // preferring px: wpx 0 with wmm 35 shows just the mm text, and both at 0 shows
        // size_auto_set_tip.
        if (info.getPid() != 100001) {
            holder.sizeTv.setText(mm + "  " + px);
        } else if (info.getWpx() > 0) {
            holder.sizeTv.setText(px);
        } else if (info.getWmm() > 0) {
            holder.sizeTv.setText(mm);
        } else {
            holder.sizeTv.setText(R.string.size_auto_set_tip);
        }
        holder.itemView.setSelected(info.isSelected());
        // Visibility is set on every bind because a recycled holder may last have shown the custom
        // entry.
        holder.editTv.setVisibility(info.getPid() == 100001 ? View.VISIBLE : View.GONE);
        holder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getBindingAdapterPosition();
                // NO_POSITION means the row is being removed or is not yet laid out, so the click
                // is dropped.
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the name, size and edit views of one cell.
     */
    public static class SizeViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameTv;
        public final TextView sizeTv;
        public final TextView editTv;

        public SizeViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.size_name);
            sizeTv = itemView.findViewById(R.id.size_value);
            editTv = itemView.findViewById(R.id.size_edit);
        }
    }
}
