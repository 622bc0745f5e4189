// Stand-in for androidx.viewbinding (not served by the registries): the interface every
// generated binding class implements.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
