/*
 * Binds each coupon in the held CouponInfo's list to a row, and forwards copy and share taps to
 * listeners that may be set at any time. setData swaps the whole list and redraws every row.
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
import com.melvivo.cn.zhengjianzhao.domain.CouponInfo;

/**
 * The coupons the user has bought for others: code, value and status, with copy and share
 * buttons. The listeners get the coupon's position in the list.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder> {

    private final Context context;
    /**
     * May be null or hold a null list; getItemCount then reports no rows, so binding never reads
     * it.
     */
    private CouponInfo couponInfo;
    private OnItemClickListener copyClickListener;
    private OnItemClickListener shareClickListener;

    public CouponAdapter(Context context, CouponInfo couponInfo) {
        this.context = context;
        this.couponInfo = couponInfo;
    }

    public void setData(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
        // notifyDataSetChanged rebinds every visible row, since no finer change is known.
        notifyDataSetChanged();
    }

    public void setOnCopyClickListener(OnItemClickListener listener) {
        this.copyClickListener = listener;
    }

    public void setOnShareClickListener(OnItemClickListener listener) {
        this.shareClickListener = listener;
    }

    @NonNull
    @Override
    public CouponHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
        return new CouponHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponHolder holder, final int position) {
        CouponInfo.Coupon coupon = couponInfo.getValue().get(position);
        holder.codeView.setText(coupon.getCode());
        // The rate is formatted into a string resource that takes it as its argument.
        holder.rateView.setText(context.getString(R.string.coupon_item_rate, coupon.getRate()));
        holder.statusView.setText(coupon.getStatus());
        // Listeners are set again on every bind because holders are reused for other positions;
        // the position is fixed at bind time.
        holder.copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after binding still
                // receives the tap.
                if (copyClickListener != null) copyClickListener.onItemClick(view, position);
            }
        });
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareClickListener != null) shareClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return couponInfo == null || couponInfo.getValue() == null ? 0 : couponInfo.getValue().size();
    }

    /**
     * Looks up the five row views once, when the holder is made, so binding only sets text and
     * listeners.
     */
    public static class CouponHolder extends RecyclerView.ViewHolder {
        public final TextView codeView;
        public final TextView rateView;
        public final TextView statusView;
        public final View copyView;
        public final View shareView;

        public CouponHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.coupon_code);
            rateView = itemView.findViewById(R.id.coupon_rate);
            statusView = itemView.findViewById(R.id.coupon_status);
            copyView = itemView.findViewById(R.id.coupon_copy);
            shareView = itemView.findViewById(R.id.coupon_share);
        }
    }
}
