package com.example.newjowinway;

import android.content.Intent;

/**
 * Listener for activity results forwarded to an activity inside a tab.
 */
public interface OnTabActivityResultListener {

	/**
	 * Called when an activity result is forwarded.
	 * @param requestCode The request code of the result
	 * @param resultCode The result code of the result
	 * @param data The result data
	 */
	void onTabActivityResult(int requestCode, int resultCode, Intent data);

}
