// Stand-in for the Rong IM kit (not on Maven Central): a plain chat screen for the conversation
// named by its uri (rong://<package>/conversation/<type>?targetId=...): the messages kept by the
// in-memory RongIMClient, a text box and a send button. A tap on a message goes to the
// conversation behaviour listener.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
    private String targetId;
    private final List<Message> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setUri(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        String last = uri.getLastPathSegment();
        if (last != null) {
            type = Conversation.ConversationType.valueOf(last.toUpperCase(Locale.US));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                if (l != null && position < shown.size()) {
                    l.onMessageClick(getActivity(), view, shown.get(position));
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout input = new LinearLayout(getActivity());
        final EditText text = new EditText(getActivity());
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString();
                if (content.trim().length() == 0 || targetId == null) {
                    return;
                }
                text.setText("");
                RongIM.getInstance().getRongIMClient().sendMessage(type, targetId, TextMessage.obtain(content),
                        null, null, null, new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                reload();
                            }

                            // A failed send shows nothing and the already cleared text is lost,
                            // while the Rong kit lists the failed message with a resend mark.
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }
        });
        input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        input.addView(send);
        root.addView(input);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        if (targetId == null) {
            return;
        }
        // Only the latest 100 messages are read, with no way to load earlier ones, while the Rong
        // kit pages in older history on pull.
        RongIMClient.getInstance().getLatestMessages(type, targetId, 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                shown.clear();
                shown.addAll(messages);
                if (adapter == null) {
                    return;
                }
                adapter.clear();
                for (Message m : messages) {
                    UserInfo user = RongIM.getInstance().getUserInfo(m.getSenderUserId());
                    String who = user != null ? user.getName() : m.getSenderUserId();
                    // Only text bodies and link titles are shown, and every other content shows as
                    // empty text, where the Rong kit draws each message type with its own view.
                    String body = m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent()
                            : m.getContent() instanceof RichContentMessage ? ((RichContentMessage) m.getContent()).getTitle()
                            : "";
                    adapter.add(who + ": " + body);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
