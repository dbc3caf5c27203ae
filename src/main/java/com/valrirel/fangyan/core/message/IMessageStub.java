/*
 * Declares the messaging layer's client face: login and logout with an Infor, location updates,
 * sending a MessageInfor, and listeners keyed by an int command id.
 */
package com.valrirel.fangyan.core.message;

public interface IMessageStub {

	public interface MessageRecievedListener {

		public void onMessageReceived(MessageInfor message);
	}

	public interface MessageServiceStateChangeLister {

	}

	public void notifyUserLogin(Infor infor);

	public void notifyUserLogout(Infor infor);

	public void updateLocation(double latitude, double longitude);

	public void addMessageRecievedListener(int commandId, MessageRecievedListener listener);

	public void removeMessageRecievedListener(int commandId, MessageRecievedListener listener);

	public void sendMessage(MessageInfor message);

}
