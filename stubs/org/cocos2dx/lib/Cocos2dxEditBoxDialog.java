/*
 * Stand-in for the cocos2d-x edit box dialog (the engine is not rebuilt): an EditText with the
 * content, the title as hint and the max length, reporting to EditBoxHelper.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import org.cocos2dx.lib.common.EditBoxHelper;

public class Cocos2dxEditBoxDialog extends Dialog {
    private final EditText mInputEditText;

    /**
     * inputMode, inputFlag and returnType are ignored here, while the cocos2d-x dialog maps them
     * to the EditText's input type and IME action.
     */
    public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode, int inputFlag, int returnType, int maxLength, final int editBoxTag) {
        super(context);
        mInputEditText = new EditText(context);
        mInputEditText.setHint(title);
        mInputEditText.setText(content);
        if (maxLength > 0) {
            mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditBoxHelper.onEditTextDialogTextChange(editBoxTag, s.toString());
            }
        });
        mInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            EditBoxHelper.onEditTextDialogConfirmActionEnd(editBoxTag, mInputEditText.getText().toString());
            Close(true);
            return true;
        });
        setOnDismissListener(dialog -> EditBoxHelper.onEditTextDialogEnd(editBoxTag, mInputEditText.getText().toString()));
        setContentView(mInputEditText);
    }

    public void Close(boolean confirmed) {
        dismiss();
    }
}
