/*
 * EditText whose input connection rewrites the IME options so the keyboard shows a Done action and
 * keeps the enter key's action enabled.
 */
package drive.pi.videochat.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class DEditText extends EditText {
    public DEditText(Context context) {
        super(context);
    }

    public DEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // editorInfo is changed after super has filled it, so these edits override the defaults
        // the view set.
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Force the "done" action and keep the enter key's action enabled
        int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The test matches any action sharing a bit with DONE, not only DONE itself; a matched
        // action has all its action bits cleared and is replaced by exactly DONE.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            editorInfo.imeOptions &= ~imeActions;
            editorInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Clearing this flag lets the IME run the editor action from the enter key.
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }
}
