/*
 * Builds a dialog whose title, visible buttons and price tip depend on the feature type and login
 * state given at creation, then turns each button press into a broadcast and closes itself. The
 * arguments Bundle carries isLogin and type so they survive re-creation, while the app reference
 * is a plain field that is read again from the activity when lost. The host must be a
 * BaseActivity: on creation the fragment hands it the price-tip view, and on destroy it clears
 * that field.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melvivo.cn.zhengjianzhao.BaseActivity;
import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.UserInfo;

/**
 * Shown when the free uses of a feature are spent (type 110001 normal, 110002 batch, 110003 and
 * 110004 translate). It offers to log in, to share the app for one more use while the server
 * still grants share rewards, or to join VIP. Each choice is a broadcast that BaseActivity's
 * receiver handles, and the VIP price tip is filled in by BaseActivity.loadRecognizeDefaultInfo.
 */
public class VipLoginFragment extends DialogFragment implements View.OnClickListener {

    private MainApplication app;
    private boolean isLogin;
    private int type;

    /**
     * Only app is set directly, not through the Bundle, so after the system re-creates the
     * fragment it is null until onCreateView reads it from the activity.
     */
    public static VipLoginFragment newInstance(MainApplication app, boolean isLogin, int type) {
        VipLoginFragment fragment = new VipLoginFragment();
        fragment.app = app;
        Bundle args = new Bundle();
        args.putBoolean("isLogin", isLogin);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isLogin = requireArguments().getBoolean("isLogin");
        // A missing type falls back to 110001, which the title switch also treats as normal
        // through its default branch.
        type = requireArguments().getInt("type", 110001);
        if (app == null) {
            app = (MainApplication) requireActivity().getApplication();
        }

        View view = inflater.inflate(R.layout.fragment_vip_login, container, false);
        TextView titleView = view.findViewById(R.id.vip_login_title);
        // For example, 110004 gets the same translate title as 110003, and an unlisted type such
        // as 0 gets the normal title.
        switch (type) {
            case 110002:
                titleView.setText(R.string.vip_login_tip_batch);
                break;
            case 110003:
            case 110004:
                titleView.setText(R.string.vip_login_tip_translate);
                break;
            default:
                titleView.setText(R.string.vip_login_tip_normal);
                break;
        }

        View loginView = view.findViewById(R.id.vip_login_login);
        loginView.setOnClickListener(this);
        // Login is offered only when the user is not logged in.
        loginView.setVisibility(isLogin ? View.GONE : View.VISIBLE);

        View shareView = view.findViewById(R.id.vip_login_share);
        shareView.setOnClickListener(this);
        UserInfo userInfo = app.getUserInfo();
        // Share appears only when the user is logged in and the user record reports at least one
        // remaining share; a missing user or recognize record hides the button instead of failing.
        // For example, getRemainShare() of 0 hides it and 1 shows it.
        boolean canShare = isLogin && userInfo != null && userInfo.getRecognize() != null
                && userInfo.getRecognize().getRemainShare() > 0;
        shareView.setVisibility(canShare ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.vip_login_pay).setOnClickListener(this);

        // The cast throws ClassCastException if the host is not a BaseActivity. The tip view is
        // handed over before loadRecognizeDefaultInfo runs, so that call has a view to fill.
        BaseActivity activity = (BaseActivity) requireActivity();
        activity.vipTipView = view.findViewById(R.id.vip_login_price_tip);
        activity.loadRecognizeDefaultInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The host's reference is cleared so it does not keep a view that no longer belongs to a
        // live fragment view. The instanceof check also covers getActivity() returning null once
        // the fragment is detached.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).vipTipView = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any click other than login or share, including the pay button, falls through to the
        // bind-or-pay action.
        Intent intent = new Intent();
        if (id == R.id.vip_login_login) {
            intent.setAction("com.melvivo.cn.zhengjianzhao.logindialog");
        } else if (id == R.id.vip_login_share) {
            intent.setAction("com.melvivo.cn.zhengjianzhao.show.share.app");
            // The extras mark the request as coming from this dialog and carry the feature type
            // that opened it.
            intent.putExtra("fromVipLogin", true);
            intent.putExtra("fromVipLoginType", type);
        } else {
            intent.setAction("com.melvivo.cn.zhengjianzhao.bind.or.pay");
        }
        requireContext().sendBroadcast(intent);
        // The dialog closes after every choice, whichever broadcast was sent.
        dismiss();
    }
}
