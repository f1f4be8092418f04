/*
 * Binds list items to a view holder; bind only casts the item, so a non-Content item throws
 * ClassCastException.
 */
package unnamed;

import android.view.View;

import com.navercorp.nng.android.sdk.api.entity.community.Content;

public final class ContentViewHolder
        extends BindableViewHolder {
    @Override
    public final void bind(Object object) {
        // Content items bind nothing to the view.
        Content content = (Content) object;
    }

    public ContentViewHolder(View view) {
        super(view);
    }
}
