// Stand-in for the IM SDK's ChattingFragment: the chat screen; here only its reply bar, at the
// bottom of an empty message area (there is no IM server to load messages from).
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.kit.chat.widget.IYWChattingReplyBar;

public class ChattingFragment extends Fragment {
    private ChattingReplayBar replyBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new View(getActivity()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        replyBar = new ChattingReplayBar(getActivity());
        root.addView(replyBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** 视图建好之前为 null */
    public IYWChattingReplyBar getChattingReplyBar() {
        return replyBar;
    }
}
