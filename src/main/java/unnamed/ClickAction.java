/*
 * Dialog click listener that ignores which button was pressed and passes its stored handler and
 * message to the static dramerex.ok0.b on every click.
 */
package unnamed;

import android.content.DialogInterface;

public final class ClickAction implements DialogInterface.OnClickListener {
    public final dramerex.ok0 handler;
    public final String message;

    public ClickAction(dramerex.ok0 handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dramerex.ok0.b(handler, message);
    }
}
