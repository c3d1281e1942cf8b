/*
 * Reads two whole numbers from the dialog's fields and rejects missing or non-positive ones with a
 * toast, leaving the dialog open. Otherwise it builds a MakeSizeInfo, fills either its mm or its
 * px pair according to the radio group, posts it on the default EventBus and closes. The view
 * fields are set in onCreateView, so onClick relies on that having run first.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for a custom photo size, as width and height in px or in mm, and posts it as a
 * MakeSizeAutoEvent. Only the chosen unit is filled in; the other one stays 0.
 */
public class DialogSizeAutoFragment extends DialogFragment implements View.OnClickListener {

    public EditText widthEt;
    public EditText heightEt;
    public RadioGroup unitGroup;

    public static DialogSizeAutoFragment newInstance() {
        return new DialogSizeAutoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_size_auto, container, false);
        widthEt = view.findViewById(R.id.size_auto_width);
        heightEt = view.findViewById(R.id.size_auto_height);
        unitGroup = view.findViewById(R.id.size_auto_unit);
        view.findViewById(R.id.size_auto_ok).setOnClickListener(this);
        view.findViewById(R.id.size_auto_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.size_auto_cancel) {
            dismiss();
            return;
        }
        // readSize turns empty or non-numeric text into 0, so "12.5" or "" fail the check below
        // just like "0" or "-3".
        int width = readSize(widthEt);
        int height = readSize(heightEt);
        if (width <= 0 || height <= 0) {
            Toast.makeText(requireContext(), R.string.size_auto_input_error, Toast.LENGTH_SHORT).show();
            return;
        }
        MakeSizeInfo info = new MakeSizeInfo();
        info.setPid(100001);
        info.setName(getString(R.string.size_auto_tip));
        // Any other state takes the px branch, including no button checked (-1).
        if (unitGroup.getCheckedRadioButtonId() == R.id.size_auto_mm) {
            info.setWmm(width);
            info.setHmm(height);
        } else {
            info.setWpx(width);
            info.setHpx(height);
        }
        EventBus.getDefault().post(new MakeSizeAutoEvent(info));
        dismiss();
    }

    /**
     * The text is trimmed first, so " 35 " parses as 35; values beyond int range throw
     * NumberFormatException and also become 0.
     */
    private static int readSize(EditText editText) {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
