/*
 * Shows the money page layout and keeps a network warning label in step with connectivity. While a
 * view exists, a backend network callback is registered. With no network the callback shows the
 * label and sets MainActivity.mHasNet to false; with Wi-Fi or any other connection it hides the
 * label and sets it to true.
 */
package com.valrirel.fangyan.act.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevel.base.utils.NetworkStatus;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.service.BackendBridge;

public class SecondHomePagerFragment extends BaseFragment {
	protected BackendBridge mBridge;
	private TextView mCheckNet;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View mView = inflater.inflate(R.layout.main_fragment_money, null);
	initEnv();
	return mView;
}

protected void initEnv() {

	mBridge = BackendBridge.getInstance();
	// Registered each time a view is created and removed in onDestroyView, so each registration is
	// paired with one removal.
	mMSystemCallback = new mSystemCallback();
	mBridge.addCallback(mMSystemCallback);
}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mCheckNet = (TextView) view.findViewById(R.id.tv_check_network);
	}

@Override
public void onDestroy() {
	super.onDestroy();
}

@Override
public void onDestroyView() {
	super.onDestroyView();
	mBridge.removeCallback(mMSystemCallback);
}

private mSystemCallback mMSystemCallback;

class mSystemCallback extends BackendBridge.SystemCallback {

	@Override
	protected void handleNetworkChanged(boolean isNetworkConnected, int networkType) {
		super.handleNetworkChanged(isNetworkConnected, networkType);
		NetworkStatus currentStatus = NetworkStatus.getNetworkStatus(mActivity);
		// The Wi-Fi and other-connection branches do the same thing; only the no-network status
		// shows the label.
		if (NetworkStatus.NETWORK_NULL.equals(currentStatus)) {
			mCheckNet.setVisibility(View.VISIBLE);
			MainActivity.mHasNet=false;
		} else if (NetworkStatus.NETWORK_WIFI.equals(currentStatus)){
			mCheckNet.setVisibility(View.GONE);
			MainActivity.mHasNet=true;
		}else{
			mCheckNet.setVisibility(View.GONE);
			MainActivity.mHasNet=true;
		}
	}
	
}
}
