/*
 * Holds a task continuation that maps an RPC result Bundle to a new completed task, plus a static
 * helper that renders a ByteString as escaped printable text.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.cloudmessaging.Rpc;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.protobuf.ByteString;

public final class MessageContinuation implements SuccessContinuation {
    public static final MessageContinuation INSTANCE = new MessageContinuation();

    @Override
    public Task then(Object result) {
        Bundle bundle = (Bundle) result;
        int i = Rpc.h;
        // A bundle carrying "google.messenger" becomes a task with a null result; any other
        // bundle, and null itself, is passed through unchanged.
        return bundle != null && bundle.containsKey("google.messenger")
                ? Tasks.forResult(null)
                : Tasks.forResult(bundle);
    }

    public static String escapeBytes(final ByteString bytes)
    {
        final StringBuilder sb = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); ++i) {
            final byte value = bytes.byteAt(i);
            // Explicit cases win over default, so backslash, single quote and double quote get
            // escaped even though they fall in the printable range 32 to 126.
            switch (value) {
                default: {
                    if (value >= 32 && value <= 126) {
                        sb.append((char)value);
                        break;
                    }
                    // octal escape for non-printable bytes
                    sb.append('\\');
                    // Each byte is widened to a sign-extended int, but the masks keep only its low
                    // eight bits, giving three octal digits: -1 (0xFF) yields \377, 127 yields
                    // \177 and 0 yields \000.
                    sb.append((char)((value >>> 6 & 0x3) + 48));
                    sb.append((char)((value >>> 3 & 0x7) + 48));
                    sb.append((char)((value & 0x7) + 48));
                    break;
                }

                case 13:
                    sb.append("\\r");
                    break;
                case 12:
                    sb.append("\\f");
                    break;
                case 11:
                    sb.append("\\v");
                    break;
                case 10:
                    sb.append("\\n");
                    break;
                case 9:
                    sb.append("\\t");
                    break;
                case 8:
                    sb.append("\\b");
                    break;
                case 7:
                    sb.append("\\a");
                    break;
                case 92:
                    sb.append("\\\\");
                    break;
                case 39:
                    sb.append("\\'");
                    break;
                case 34:
                    sb.append("\\\"");
                    break;
            }
        }
        return sb.toString();
    }

}
