/*
 * Shows the conversation-list screen by inflating the conversationlist layout, which supplies all
 * of its content.
 */
package com.valrirel.fangyan.act;

import android.os.Bundle;

import com.valrirel.fangyan.R;

public class ConversationListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversationlist);
	}
}
