package com.solsatra.android.GAND.GloftSCHP.glive;

import android.view.View;

/**
 * Forwards button clicks to the parent activity.
 */
class ButtonClickListener implements View.OnClickListener
{
	/** Reference to parent activity. */
	final GLiveMain activity;
	
	/**
	 * Default constructor.
	 */
	ButtonClickListener(GLiveMain main)
	{
		activity = main;
	}
	
	/**
	 * Event handler.
	 */
	@Override
	public void onClick (View v)
	{
		// Only the id is forwarded, so the activity dispatches on ids alone.
		activity.onButtonClick(v.getId());
	}
}
