package com.ixnevio.gamecenter.net;

public interface CallBack {
	/** Gets the answer's body on the main thread; "" when the request failed. */
	void callBack(String str);
}
