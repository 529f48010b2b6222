/*
 * Forwards every click to GLiveMain.onButtonClick with the clicked view's id, so all routing by id
 * happens there.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.View;

class GLiveClickListener implements View.OnClickListener {

	public void onClick(View v) {
    	main.onButtonClick(v.getId());
	}

	final GLiveMain main;

	GLiveClickListener(GLiveMain owner) {
	    main = owner;
	}
}
