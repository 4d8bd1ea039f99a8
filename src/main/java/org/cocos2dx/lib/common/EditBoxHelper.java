/*
 * Shows at most one tracked text-input dialog for script code and reports its text back.
 * showEditBoxDialogMsg and closeEditBoxDialogMsg post to a shared EditBoxHandler, which then calls
 * showEditBoxDialog or closeEditBoxDialog on its own thread. The onEditTextDialog* methods forward
 * results to Lua on the GL thread on the channel "editbox_" plus the tag. init must run first,
 * because the message methods use the handler and activity it sets.
 */
package org.cocos2dx.lib.common;

import android.os.Message;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBoxDialog;

/**
 * 用于简单的输入框处理UI，用于显示EditBox时弹出简单的输入框
 *
 **/
public class EditBoxHelper {

	private static EditBoxHandler mEditBoxHandler;
	/**
	 * Held weakly so this static field does not keep the activity alive.
	 */
	private static WeakReference<Cocos2dxActivity> mActivity;
	private static Cocos2dxEditBoxDialog mCurrentEditDialog;
	/**
	 * Incremented before each show request, so the first tag is 1; the caller gets it at once and
	 * matches later Lua messages by it.
	 */
	private static int nextEditBoxTag = 0;
	
	/**
	 * The handler is created only on the first call, on that caller's thread, so that thread's
	 * looper runs all dialog work; later calls only replace the activity.
	 */
	public static void init(Cocos2dxActivity pActivity) {
		mActivity = new WeakReference<Cocos2dxActivity>(pActivity);
		if (mEditBoxHandler == null)
			mEditBoxHandler = new EditBoxHandler();
	}

	/**
	 * mCurrentEditDialog is cleared in every case, so IsShowingEditBoxDialog returns false
	 * afterwards even when the dialog was left open because the activity is finishing.
	 */
	public static void closeEditBoxDialog() {
		if ((mCurrentEditDialog != null)
				&& mCurrentEditDialog.isShowing()
				&& !mActivity.get().isFinishing()) {
			mCurrentEditDialog.Close(false);
		}
		mCurrentEditDialog = null;
	}

	public static boolean IsShowingEditBoxDialog(){
		return mCurrentEditDialog != null;
	}
	
	public static void showEditBoxDialog(Message msg) {
		// Closing first keeps at most one dialog tracked.
		closeEditBoxDialog();
		
		EditBoxHandler.EditBoxMessage msgObj = (EditBoxHandler.EditBoxMessage)msg.obj;
		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(mActivity.get(), msgObj.title, msgObj.content, msgObj.inputMode, msgObj.inputFlag, msgObj.returnType, msgObj.maxLength, msgObj.editBoxTag);
		mCurrentEditDialog = dialog;
		dialog.show();
	}
	
    public static int showEditBoxDialogMsg(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
    	// The tag is fixed here before posting, so it can be returned although the dialog appears
    	// later.
    	++nextEditBoxTag;
    	Message msg = new Message();
		msg.what = EditBoxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		EditBoxHandler.EditBoxMessage msgObj = new EditBoxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength, nextEditBoxTag);
		msg.obj = msgObj;
		mEditBoxHandler.sendMessage(msg);
		
		return nextEditBoxTag;
	}

    public static void closeEditBoxDialogMsg() {
		Message msg = new Message();
		msg.what = EditBoxHandler.HANDLER_CLOSE_EDITBOX_DIALOG;
		mEditBoxHandler.sendMessage(msg);
	}
	
	public static void onEditTextDialogEnd(final int editBoxTag, final String pResult) {
		// Runs on the GL thread; the last argument tells end, confirm and text change apart, all
		// on the same editbox_<tag> channel.
		mActivity.get().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				CommonInterfaces.sendMessageToLua("editbox_"+editBoxTag, 1, pResult, "edit_end");
			}
		});
		
	}

	public static void onEditTextDialogConfirmActionEnd(final int editBoxTag, final String pResult) {
		mActivity.get().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				CommonInterfaces.sendMessageToLua("editbox_"+editBoxTag, 1, pResult, "edit_end_confirm");
			}
		});
		
	}
	
	public static void onEditTextDialogTextChange(final int editBoxTag, final String pResult) {
		mActivity.get().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				CommonInterfaces.sendMessageToLua("editbox_"+editBoxTag, 1, pResult, "edit_text_change");
			}
		});
		
	}
}
