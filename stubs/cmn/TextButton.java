// A stand-in for the AppBrain SDK's button view (cmn.TextButton), which can't be had: a plain
// Button.
package cmn;

import android.content.Context;
import android.widget.Button;

public class TextButton extends Button {

    public TextButton(Context context) {
        super(context);
    }
}
