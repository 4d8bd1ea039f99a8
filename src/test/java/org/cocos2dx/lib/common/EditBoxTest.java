/*
 * Drives the edit box dialog under Robolectric by opening it through EditBoxHelper, typing,
 * confirming and closing it, and checks the events that reach the Lua bridge log. The helper show
 * stores the returned tag in a one-element array, so each event can be matched against "editbox_"
 * plus that tag.
 */
package org.cocos2dx.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.cocos2dx.lua.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditBoxTest {
    /**
     * Writes the tag for hint "Name", text "abc" and last argument 5 into tag[0], then runs the
     * main looper so the dialog is shown before ShadowDialog is asked for it.
     */
    private static Dialog show(int[] tag) {
        tag[0] = EditBoxHelper.showEditBoxDialogMsg("Name", "abc", 0, 0, 0, 5);
        TestHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogReportsTypingConfirmAndEndToLua() {
        TestHost.start();
        int[] t = new int[1];
        Dialog d = show(t);
        assertTrue(d.isShowing() && EditBoxHelper.IsShowingEditBoxDialog());
        EditText e = (EditText) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Name", e.getHint().toString());
        assertEquals("abc", e.getText().toString());
        // Seven characters go in, but the expected "abcde" shows the text is cut to five
        // characters, which matches the 5 passed when the dialog was opened.
        e.setText("abcdefg");
        TestHost.awaitLua("\"editbox_" + t[0] + "\"", "\"abcde\"", "edit_text_change");
        // Confirming with IME_ACTION_DONE reports edit_end_confirm and then edit_end, and closes
        // the dialog.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestHost.awaitLua("\"editbox_" + t[0] + "\"", "\"abcde\"", "\"edit_end_confirm\"");
        TestHost.awaitLua("\"editbox_" + t[0] + "\"", "\"abcde\"", "\"edit_end\"");
        assertFalse(d.isShowing());

        Dialog first = show(t);
        // Opening a second dialog while one is shown closes the first, which reports edit_end with
        // its unchanged text "abc" under the first tag.
        Dialog second = show(new int[1]);
        assertFalse(first.isShowing());
        TestHost.awaitLua("\"editbox_" + t[0] + "\"", "\"abc\"", "\"edit_end\"");
        // The remaining dialog closes only once the looper has run.
        EditBoxHelper.closeEditBoxDialogMsg();
        TestHost.idle();
        assertFalse(second.isShowing() || EditBoxHelper.IsShowingEditBoxDialog());
    }
}
