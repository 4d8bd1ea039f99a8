/*
 * Android Handler that dispatches two message codes to EditBoxHelper, plus the value object
 * carrying the dialog settings. EditBoxHelper posts messages here, and they run on the thread
 * whose looper the handler was created with.
 */
package org.cocos2dx.lib.common;

import android.os.Handler;
import android.os.Message;

public class EditBoxHandler extends Handler {
	
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_CLOSE_EDITBOX_DIALOG = 3;
	
	@Override
	public void handleMessage(Message msg) {
		// Any other what value is ignored.
		switch (msg.what) {
		case HANDLER_SHOW_EDITBOX_DIALOG:
			EditBoxHelper.showEditBoxDialog(msg);
			break;
		case HANDLER_CLOSE_EDITBOX_DIALOG:
			EditBoxHelper.closeEditBoxDialog();
			break;
		}
	}
	
	/**
	 * Payload of HANDLER_SHOW_EDITBOX_DIALOG, read back from msg.obj by
	 * EditBoxHelper.showEditBoxDialog.
	 */
	public static class EditBoxMessage{
		public String title;
		public String content;
		public int    inputMode;
		public int    inputFlag;
		public int    returnType;
		public int    maxLength;
		public int    editBoxTag;
		public EditBoxMessage(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength, int pEditBoxTag){
			this.content = pContent;
			this.title = pTitle;
			this.inputMode = pInputMode;
			this.inputFlag = pInputFlag;
			this.returnType = pReturnType;
			this.maxLength = pMaxLength;
			this.editBoxTag = pEditBoxTag;
		}
	}
}
