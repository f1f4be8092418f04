/*
 * View holder that binds community content by casting it to TextContent, keeping it, and showing
 * its text in the inherited text view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.navercorp.nng.android.sdk.api.entity.community.Content;
import com.navercorp.nng.android.sdk.api.entity.community.TextContent;

public final class TextContentViewHolder extends BindableViewHolder {
    public TextContent textContent;

    @Override
    public final void bind(Object item) {
        Content content = (Content)item;
        // The item is stored even when no text view exists, so the field always holds the last
        // bound item.
        TextContent text = this.textContent = (TextContent)content;
        TextView textView = this.textView;
        // With no text view, display is skipped.
        if(textView == null) {
            return;
        }
        textView.setText(text.getText());
    }

    public TextContentViewHolder(View view) {
        super(view);
    }
}
