/*
 * Text feed content that passes its string unchanged to TextContent.
 */
package app.feed.content;

import com.navercorp.nng.android.sdk.api.entity.community.TextContent;

public final class TextContentItem extends TextContent {
    public TextContentItem(final String text) {
        super(text);
    }
}
