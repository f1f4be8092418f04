/*
 * Wrapper whose delegate field takes one of three types set by the constructor, and each method
 * works with only one of them. The int constructor with 2 stores a ResponseBuilder for reset. Any
 * other int stores a DeviceIdProvider over the codeword field for correctErrors. The continuation
 * constructor serves onComplete. Calling a method that does not match the stored delegate fails
 * with ClassCastException.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;

public final class TaskCompletionHandler implements OnCompleteListener {
    public final Object delegate;

    // Mode 0 corrects all codewords; otherwise only the even (1) or odd (2) positions.
    public void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode) throws ChecksumException {
        // Example: mode 2, 4 data and 4 ec codewords gives divisor 2 and an array of 4, filled
        // from offsets 1, 3, 5 and 7.
        int divisor = 1;
        if (mode != 0) {
            divisor = 2;
        }
        int[] codewordInts = new int[(dataCodewords + ecCodewords) / divisor];
        for (int i = 0; i < dataCodewords + ecCodewords; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                // Masking with 0xff turns a signed byte into 0..255, so the byte -1 becomes 255.
                codewordInts[i / divisor] = codewordBytes[i + start] & 0xff;
            }
        }
        try {
            ((DeviceIdProvider) this.delegate).decode(codewordInts, ecCodewords / divisor);
            // Only data positions are copied back, so the ec bytes in the array are never
            // overwritten; in the example, offsets 1 and 3 receive array slots 0 and 1.
            for (int i = 0; i < dataCodewords; i++) {
                if (mode == 0 || i % 2 == mode - 1) {
                    codewordBytes[i + start] = (byte) codewordInts[i / divisor];
                }
            }
        } catch (ReedSolomonException e) {
            // A decode failure is reported to callers as a ChecksumException and not as a
            // ReedSolomonException.
            throw ChecksumException.getChecksumInstance();
        }
    }

    /**
     * Reuses the shared builder by setting the predicate, clearing both results and filling the
     * response with the arguments, id and predicate's runtime class; a null predicate throws
     * NullPointerException at getClass.
     */
    public ResponseBuilder reset(FilterPredicate notificationFilterPredicate, List list, int responseId) {
        ResponseBuilder responseBuilder = (ResponseBuilder) this.delegate;
        responseBuilder.predicate = notificationFilterPredicate;
        responseBuilder.result = null;
        Response2 response2 = (Response2) responseBuilder.response;
        response2.arguments = list;
        response2.responseId = responseId;
        response2.predicateType = notificationFilterPredicate.getClass();
        response2.result = null;
        return responseBuilder;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        CancellableContinuation2 continuation = (CancellableContinuation2) this.delegate;
        Exception exception = task.getException();
        if (exception == null) {
            if (task.isCanceled()) {
                continuation.cancel(null);
                return;
            }
            continuation.resumeWith(Result.constructor_impl(task.getResult()));
            return;
        }
        continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(exception)));
    }

    public TaskCompletionHandler(int i) {
        switch (i) {
            case 2:
                this.delegate = new ResponseBuilder();
                return;
            default:
                this.delegate = new DeviceIdProvider(GaloisField.CODEWORD_FIELD);
                return;
        }
    }

    public TaskCompletionHandler(CancellableContinuation2 continuation) {
        this.delegate = continuation;
    }
}
