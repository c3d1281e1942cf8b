/*
 * Builds the colour picker dialog around an inflated layout of three sliders and a preview. The
 * starting colour is parsed from the entry and the sliders are set to its channels. A shared
 * listener repaints the preview from all three sliders on every change. On OK the current colour
 * is written back in the same comma-separated hex format that was read.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.melvivo.cn.zhengjianzhao.R;
import com.melvivo.cn.zhengjianzhao.domain.MakeBgColorInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks a custom background colour with red, green and blue sliders, starting from the first
 * colour of the given entry. The picked colour is posted as a MakeBgColorEvent carrying a new
 * entry with the given cid; cancelling posts nothing.
 */
public class BgColorDialog extends DialogFragment {

    public static final String ARG_INFO = "info";

    public SeekBar redBar;
    public SeekBar greenBar;
    public SeekBar blueBar;
    public View previewView;

    public static BgColorDialog newInstance(MakeBgColorInfo info) {
        BgColorDialog dialog = new BgColorDialog();
        Bundle args = new Bundle();
        // Passed through the arguments as a Serializable so that the entry survives the fragment
        // being recreated.
        args.putSerializable(ARG_INFO, info);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MakeBgColorInfo info = (MakeBgColorInfo) requireArguments().getSerializable(ARG_INFO);
        View view = View.inflate(requireContext(), R.layout.dialog_make_bg_color, null);
        previewView = view.findViewById(R.id.bg_color_preview);
        redBar = view.findViewById(R.id.bg_color_red);
        greenBar = view.findViewById(R.id.bg_color_green);
        blueBar = view.findViewById(R.id.bg_color_blue);

        int color = Color.WHITE;
        if (info != null && !TextUtils.isEmpty(info.getColors())) {
            // Only the first comma-separated entry is used, so "ff8800,000000" starts at #ff8800;
            // a malformed entry makes Color.parseColor throw.
            color = Color.parseColor("#" + info.getColors().split(",")[0]);
        }
        redBar.setProgress(Color.red(color));
        greenBar.setProgress(Color.green(color));
        blueBar.setProgress(Color.blue(color));
        // The sliders are set before the listener is attached, so their changes do not reach the
        // preview; the preview is painted once here instead.
        previewView.setBackgroundColor(color);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                previewView.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redBar.setOnSeekBarChangeListener(listener);
        greenBar.setOnSeekBarChangeListener(listener);
        blueBar.setOnSeekBarChangeListener(listener);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.make_bg_color_dialog_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The mask drops the alpha byte and %06x pads to six digits, so red 255,
                        // green 0 and blue 16 give ff0010.
                        String hex = String.format("%06x", getColor() & 0xffffff);
                        // The hex is repeated three times to fill the comma-separated colours
                        // field, whose first part is what this dialog reads back.
                        MakeBgColorInfo picked = new MakeBgColorInfo(info != null ? info.getCid() : 999,
                                getString(R.string.make_bg_color_custom), hex + "," + hex + "," + hex, true);
                        EventBus.getDefault().post(new MakeBgColorEvent(picked));
                    }
                })
                .create();
    }

    /**
     * Reads the sliders' current progress as opaque red, green and blue channels; the bars exist
     * only after onCreateDialog has run.
     */
    public int getColor() {
        return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }
}
