package drive.com.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 <h1>DEditText</h1>
 <p>

 <b>Note: </b> DEditText is highly like it's super class <b>EditText</b>
 A user interface element for entering and modifying text.

 </p>
 **/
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
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // EditText fills outAttrs first, and the edits below adjust what it set.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);

        // Force the Done action and let the Enter key trigger it
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // This tests bit overlap, not equality. DONE is 6, so any action from 2 to 7 passes and
        // becomes DONE, while 0 and 1 are kept.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // XOR with exactly the action bits clears them, so OR-ing in DONE gives DONE rather
            // than a merged value.
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Clearing this flag lets the Enter key run the action instead of being held back from it.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return inputConnection;
    }
}
