/*
 * Shows the state of the temporary activation, read from the expiry time in Setting. The time is
 * re-read on each resume, so the screen updates after the user comes back to it. The enter button
 * does not open a dialog; it switches the host's radio group to the permanent activation tab. The
 * QR code panel is filled once, when the view is created, with fixed resources.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import club.mitator.utils.CalendarUtils;

import com.calvera.byzm.R;
import com.prirerix.pudding.setting.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TempActivationFragment extends Fragment implements View.OnClickListener {

    static final int REQUEST_ACTIVATION = 1001;

    View mEnterBtn;
    TextView mResultView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temp_activation, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEnterBtn = view.findViewById(R.id.btn_enter);
        mEnterBtn.setOnClickListener(this);
        mResultView = view.findViewById(R.id.tv_result);

        // The QR panel content is fixed, so it is bound once per created view rather than on every
        // resume.
        bindQrcode(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing here shows any activation change made while another tab or screen was in
        // front.
        updateUI();
    }

    @Override
    public void onClick(View v) {
        if(v == mEnterBtn) {
            // The code is entered on the permanent activation tab of the hosting AdvertActivity.
            RadioGroup group = getActivity().findViewById(R.id.rg_filter);
            group.check(R.id.rb_perm);
            return;
        }
    }

    /**
     * An expiry time of 0 shows only the enter button. A negative time shows the permanent
     * message. A positive time is an epoch millisecond value, compared against now.
     */
    void updateUI() {
        long time = Setting.instance().getActivateExpireTime(getActivity());
        if(time == 0) {
            mEnterBtn.setVisibility(View.VISIBLE);
            mResultView.setVisibility(View.GONE);
        }
        else if(time < 0) {
            mEnterBtn.setVisibility(View.GONE);
            mResultView.setVisibility(View.VISIBLE);

            String result = getString(R.string.activation_permanent);
            mResultView.setText(result);
        }
        else {
            int count = CalendarUtils.getGapCount(System.currentTimeMillis(), time);
            // A gap of zero or more is shown as still active with the expiry date. A negative gap
            // shows the expired message and brings the enter button back so a code can be entered.
            if (count >= 0) {
                mEnterBtn.setVisibility(View.GONE);
                mResultView.setVisibility(View.VISIBLE);

                // The date pattern comes from a string resource and uses the default locale.
                SimpleDateFormat format = new SimpleDateFormat(getString(R.string.activation_date_fmt));
                String result = getString(R.string.temp_activation_active_fmt, format.format(new Date(time)));
                mResultView.setText(result);
            } else {
                mEnterBtn.setVisibility(View.VISIBLE);
                mResultView.setVisibility(View.VISIBLE);

                String result = getString(R.string.temp_activation_expire_fmt);
                mResultView.setText(result);
            }
        }
    }

    void bindQrcode(View view) {
        View qrcode = view.findViewById(R.id.layout_qrcode);
        TextView nameView = qrcode.findViewById(R.id.tv_name);
        ImageView iconView = qrcode.findViewById(R.id.iv_icon);
        ImageView qrcodeView = qrcode.findViewById(R.id.iv_code);
        TextView messageView = qrcode.findViewById(R.id.tv_msg);

        nameView.setText(R.string.temp_activation_name);
        // Clears the name's compound drawables and, below, the icon background, so only the name,
        // icon, code image and message remain.
        nameView.setCompoundDrawables(null, null, null, null);
        iconView.setImageResource(club.mitator.ad.R.drawable.ic_ad_app);
        iconView.setBackground(null);
        qrcodeView.setImageResource(R.drawable.ic_gzh);
        messageView.setText(R.string.temp_activation_msg);
    }
}
