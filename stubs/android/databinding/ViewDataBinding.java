// Stand-in for the Android data-binding runtime (not served): base class of the
// app's generated binding classes; it only holds the bound layout's root view.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
