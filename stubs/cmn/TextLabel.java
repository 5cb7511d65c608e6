// A stand-in for the AppBrain SDK's label view (cmn.TextLabel), which can't be had: a plain
// TextView.
package cmn;

import android.content.Context;
import android.widget.TextView;

public class TextLabel extends TextView {

    public TextLabel(Context context) {
        super(context);
    }
}
