package com.evvivan.u3d.plugins.nativetools.toolbox;

/**
 * Native message sender, which forwards text message requests to Unity.
 */
class MessageSender {

	/**
	 * Notifies Unity of a text message to be sent.
	 * 
	 * @param number
	 *            phone number of recipient.
	 * @param message
	 *            text message to be sent.
	 */
	public void call(String number, String message) {
		// A null number sends nothing. A null message becomes empty, giving e.g. "123|||".
		if (number != null) {

			if (message == null) {
				message = "";
			}
			NativeToolbox.sendToUnity("s", number
					+ "|||" + message);
		}
	}
}
