/*
 * Builds a dislike dialog entirely in code: the constructor copies the ad's filter words, onCreate
 * lays out a title, a list of those words and a prompt line, and clicks go to two listeners set
 * through the setters. A row click dismisses the dialog and passes the matching FilterWord to
 * OnDislikeItemClick; a prompt click calls OnPersonalizationPromptClick with null. Listeners are
 * read at click time, so they may be set before or after the dialog is shown.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能概要：
 * 穿山甲自定义不喜欢弹框：列出广告的不喜欢原因，点选后回调；底部"为什么看到此广告"
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Own list copied from the DislikeInfo, so row positions index into it even if the source list
     * later changes.
     */
    private final List<FilterWord> filterWords = new ArrayList<>();
    private OnDislikeItemClick onDislikeItemClick;
    private OnPersonalizationPromptClick onPersonalizationPromptClick;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        // A null DislikeInfo or null word list leaves filterWords empty, giving a dialog with no
        // rows but still a title and prompt.
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null) {
            filterWords.addAll(dislikeInfo.getFilterWords());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 15 dp converted to pixels and truncated: at density 2.75 this is (int) 41.25 = 41 px.
        int pad = (int) (15 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("选择不喜欢的原因");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(16);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        // names is built in filterWords order, so a row's position is the same index in
        // filterWords.
        List<String> names = new ArrayList<>();
        for (FilterWord word : filterWords) {
            names.add(word.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, so the dialog closes even when no listener is set.
                dismiss();
                if (onDislikeItemClick != null) {
                    onDislikeItemClick.onItemClick(filterWords.get(position));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView prompt = new TextView(context);
        prompt.setText("为什么看到此广告");
        prompt.setTextColor(Color.parseColor("#0265FF"));
        prompt.setGravity(Gravity.CENTER);
        prompt.setPadding(pad, pad, pad, pad);
        prompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPersonalizationPromptClick != null) {
                    //DislikeInfo 没有提供个性化说明，这里传 null
                    onPersonalizationPromptClick.onClick(null);
                }
            }
        });
        root.addView(prompt);

        setContentView(root);
        // getWindow can return null, so the width and height are applied only when a window
        // exists; WRAP_CONTENT height lets the dialog size to its rows.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        this.onPersonalizationPromptClick = onPersonalizationPromptClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }
}
