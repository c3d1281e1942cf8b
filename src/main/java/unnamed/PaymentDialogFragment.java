/*
 * newInstance stores the Google Play flag in the fragment arguments, so the flag is still there
 * when the fragment is re-created. onCreateView reads the flag back to show or hide that option,
 * and it sends clicks on all three options to onClick. A click maps the view id to a pay type,
 * dismisses the dialog and then posts an AliPayEvent on the default EventBus.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melvivo.cn.zhengjianzhao.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick how to pay the order that the screen has just created. The choice is posted
 * as an AliPayEvent: 11001 Alipay, 11002 WeChat pay, 11003 Google Play (shown only when asked for).
 */
public class PaymentDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final int PAY_TYPE_ALIPAY = 11001;
    private static final int PAY_TYPE_WXPAY = 11002;
    private static final int PAY_TYPE_GOOGLE = 11003;

    public static PaymentDialogFragment newInstance(boolean showGoogle) {
        PaymentDialogFragment fragment = new PaymentDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("showGoogle", showGoogle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payment, container, false);
        view.findViewById(R.id.payment_alipay).setOnClickListener(this);
        view.findViewById(R.id.payment_wxpay).setOnClickListener(this);
        View google = view.findViewById(R.id.payment_google);
        google.setOnClickListener(this);
        // Missing arguments, for example after using the plain constructor, hide the Google
        // option.
        boolean showGoogle = getArguments() != null && getArguments().getBoolean("showGoogle", false);
        google.setVisibility(showGoogle ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int payType;
        if (id == R.id.payment_alipay) {
            payType = PAY_TYPE_ALIPAY;
        } else if (id == R.id.payment_wxpay) {
            payType = PAY_TYPE_WXPAY;
        } else {
            payType = PAY_TYPE_GOOGLE;
        }
        // The dialog is dismissed before the event is posted, so subscribers run with it already
        // closing.
        dismiss();
        EventBus.getDefault().post(new AliPayEvent(payType));
    }
}
