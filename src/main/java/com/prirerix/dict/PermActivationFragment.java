/*
 * Handles the activate button: the trimmed code is tried against Setting. The result line then
 * shows an invalid message, a permanent message, or the expiry date formatted with
 * activation_date_fmt.
 */
package com.prirerix.dict;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvera.byzm.R;
import com.prirerix.pudding.setting.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Second tab of AdvertActivity: the activation code typed here is stored with Setting and kept
 * only if Setting reads it back as a valid activation.
 */
public class PermActivationFragment extends Fragment implements View.OnClickListener {

    EditText mCodeEdit;
    View mActivateBtn;
    TextView mResultView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perm_activation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCodeEdit = view.findViewById(R.id.edit_code);
        mActivateBtn = view.findViewById(R.id.btn_activate);
        mActivateBtn.setOnClickListener(this);
        mResultView = view.findViewById(R.id.tv_result);
    }

    @Override
    public void onClick(View v) {
        if (v == mActivateBtn) {
            // Surrounding blanks are trimmed before the code is tried.
            activate(mCodeEdit.getText().toString().trim());
        }
    }

    void activate(String code) {
        // An empty field does nothing and leaves the result line unchanged.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Setting setting = Setting.instance();
        // The previous code and time are kept so that a rejected code can be rolled back.
        String oldCode = setting.getActivateCode();
        long oldTime = setting.getActivateTime();

        // A temporary code counts its days from the moment it is entered.
        setting.setActivateCode(code);
        setting.setActivateTime(System.currentTimeMillis());
        // Validation goes through Setting's reading of the stored code, so the new values must be
        // set before this check.
        if (setting.getActivateCode(getActivity()) == null) {
            // 激活码无效，恢复原来的激活状态
            setting.setActivateCode(oldCode);
            setting.setActivateTime(oldTime);
            mResultView.setText(R.string.perm_activation_invalid);
            return;
        }
        // Only an accepted code is saved; a rejected one restores the old values without a save.
        setting.save();

        long time = setting.getActivateExpireTime(getActivity());
        // A negative expiry time means permanent; any other value is shown as a date.
        if (time < 0) {
            mResultView.setText(R.string.activation_permanent);
        } else {
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.activation_date_fmt));
            mResultView.setText(getString(R.string.temp_activation_active_fmt, format.format(new Date(time))));
        }
    }
}
