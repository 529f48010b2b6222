package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.DialogInterface;

/**
 * Dialog cancel handler used in GLive to react to
 * dialog cancel events.
 */
class DialogCancelHandler implements android.content.DialogInterface.OnCancelListener
{
	/** Reference to the dialog owner. */
	final GLiveMain owner;
	
	/**
	 * Default constructor.
	 */
	DialogCancelHandler(GLiveMain dialogOwner) 
	{
		owner = dialogOwner;
	}

	/**
	 * Event handler method. Called when user cancels dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the static showing flag is reset; neither the dialog nor the owner is touched here.
		GLiveMain.dialogShowing = false;
	}
}
