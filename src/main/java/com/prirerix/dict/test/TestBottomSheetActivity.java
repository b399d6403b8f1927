/*
 * Test screen with a bottom sheet whose panel hosts a BulletinHolder. onCreate wraps the sheet
 * view in BottomSheetFragment, hands its fragment_container and the fragment manager to
 * BulletinHolder, and opens the sheet expanded. onResume asks the bulletin to update, and tapping
 * the title bar toggles between expanded and collapsed.
 */
package com.prirerix.dict.test;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.byzm.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prirerix.dict.bulletin.BulletinHolder;

public class TestBottomSheetActivity extends AppCompatActivity {

    BottomSheetFragment mBottomSheet;
    BulletinHolder mBulletin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_bottom_sheet);

        // Must come after setContentView, since the wrapper looks up the title bar and container
        // inside the inflated sheet.
        mBottomSheet = new BottomSheetFragment(findViewById(R.id.bottom_sheet_container));

        mBulletin = new BulletinHolder(this, getSupportFragmentManager(), mBottomSheet.mContainer);

        mBottomSheet.expand();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mBulletin != null) {
            mBulletin.update();
        }
    }

    /**
     * A plain helper, not an Android Fragment: it wraps the sheet's BottomSheetBehavior and wires
     * the title bar click.
     */
    private class BottomSheetFragment implements View.OnClickListener {

        View mView;
        BottomSheetBehavior mBehavior;
        View mTitleBar;

        FrameLayout mContainer;

        public BottomSheetFragment(View view) {
            mView = view;
            // from requires the view to be a CoordinatorLayout child with a bottom sheet behavior,
            // or it throws.
            mBehavior = BottomSheetBehavior.from(view);
            mTitleBar = view.findViewById(R.id.title_bar);

            mContainer = view.findViewById(R.id.fragment_container);

            mTitleBar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v == mTitleBar) {
                int state = mBehavior.getState();
                // Other states, such as dragging or settling, are ignored, so a tap during an
                // animation does nothing.
                switch (state) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                }
            }
        }

        /**
         * Returns true when a collapse was requested, and false if the sheet was already
         * collapsed.
         */
        boolean collapse() {
            if(mBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
            return false;
        }

        boolean expand() {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            return true;
        }
    }

}
