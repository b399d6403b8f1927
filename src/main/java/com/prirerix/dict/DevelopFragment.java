/*
 * Shows the bundled "develop/plan.md" asset as rendered Markdown in a single TextView. The view is
 * found in onViewCreated, and the asset is read and rendered in onActivityCreated, which runs
 * later and has the host activity available as the Context for reading the asset.
 */
package com.prirerix.dict;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvera.byzm.R;
import com.gardetec.dict.utils.AssetUtil;

import ru.noties.markwon.Markwon;

public class DevelopFragment extends Fragment {

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_develop, container, false);
  }


  TextView mMarkdownView;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mMarkdownView = view.findViewById(R.id.tv_markdown);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Context ctx = getActivity();
    // The asset is read synchronously on the main thread each time the activity is created.
    String markdown = AssetUtil.readAssetToString(ctx, "develop/plan.md", "utf-8", false);
    Markwon.setMarkdown(mMarkdownView, markdown);
  }
}
