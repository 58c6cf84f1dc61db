// Stand-in for androidx.appcompat.widget.Toolbar (androidx is not served): the framework Toolbar under the androidx name.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
