/*
 * Hosts a single fragment, named by class in the launch intent, below a toolbar titled from that
 * intent. start packs the title and the class name as the extras "title" and "fragment". onCreate
 * reads them back, builds the fragment by reflection through createFragment, and puts it into the
 * container with a replace transaction.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.byzm.R;

/** 按类名创建并显示单个 Fragment 的界面 */
public class SimpleFragmentActivity extends AppCompatActivity {

    /**
     * path must be the fully qualified name of a Fragment subclass that has a public no-argument
     * constructor.
     */
    public static final void start(Activity activity, String title, String path) {
        Intent intent = new Intent(activity, SimpleFragmentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fragment", path);
        activity.startActivity(intent);
    }

    Toolbar mToolbar;
    FrameLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_fragment);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mContainer = findViewById(R.id.container);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String path = intent.getStringExtra("fragment");
        mToolbar.setTitle(title);

        // An empty path, or a fragment that cannot be created, leaves the container empty and
        // shows only the toolbar title. After recreation the FragmentManager has restored the
        // fragment with its state, so none is created.
        if (savedInstanceState == null && !TextUtils.isEmpty(path)) {
            Fragment fragment = createFragment(path);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The transaction targets the container by its view id, which the layout has to
                // assign.
                int containerId = mContainer.getId();
                transaction.replace(containerId, fragment);
                transaction.commit();
            }
        }
    }

    /**
     * Loads the class by name and calls its public no-argument constructor. Any failure, such as
     * an unknown class, no such constructor or a class that is not a Fragment (caught by the cast
     * inside the try), prints the stack trace and returns null.
     */
    Fragment createFragment(String path) {
        try {
            @SuppressWarnings("unchecked")
            Class<Fragment> cls = (Class<Fragment>) Class.forName(path);
            return cls.getConstructor().newInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
