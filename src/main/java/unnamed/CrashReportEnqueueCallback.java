/*
 * Gathers three unrelated callbacks. One turns AES-GCM-SIV parameters into a key template, and one
 * turns a stored HMAC key record back into a key object. The third is a task continuation that
 * reports whether a Crashlytics report was enqueued and deletes the report file on success.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.security.GeneralSecurityException;

public final class CrashReportEnqueueCallback implements ParamsSerializers.Serializer, KeyParsers.ByteBufferSecretKeyFactory, Continuation {
    /**
     * Throws IllegalStateException whose message is str followed by the string form of object, so
     * (7, "bad: ") gives "bad: 7".
     */
    public static void throwIllegalState(Object object, String str) {
        throw new IllegalStateException(new StringBuilder(str).append(object).toString());
    }

    @Override
    public ParamsSerialization serialize(KeyParams keyParams) throws GeneralSecurityException {
        AesGcmSivParams aesParams = (AesGcmSivParams) keyParams;
        TemplateMessage.Builder templateBuilder = TemplateMessage.newBuilder();
        templateBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.AesGcmSivKey");
        com.google.crypto.tink.shaded.protobuf.n.a formatBuilder = AesGcmSivFormatMessage.newBuilder();
        // Only the key size is copied into the format message; the variant goes into the
        // template's output prefix type instead.
        int keySize = aesParams.keySizeBytes;
        formatBuilder.f();
        ((AesGcmSivFormatMessage) formatBuilder.b_3).setKeySize(keySize);
        templateBuilder.setValue(((AesGcmSivFormatMessage) formatBuilder.b()).g());
        templateBuilder.setOutputPrefixType(AesGcmSivVariants.toOutputPrefixType(aesParams.variant));
        return ParamsSerialization.create(templateBuilder.b());
    }

    @Override
    public AttestationSender parseKey(KeySerializationBase serialization) throws GeneralSecurityException {
        ProtoKeyRecord keyRecord = (ProtoKeyRecord) serialization;
        // Records with any other type URL are rejected before their value bytes are parsed.
        if (!keyRecord.typeUrl.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
            ValueCodec.throwIllegalArgument("Wrong type URL in call to HmacProtoSerialization.parseKey");
            return null;
        }

        try {
            HmacKeyMessage keyMessage = HmacKeyMessage.parseFrom(keyRecord.value, com.google.crypto.tink.shaded.protobuf.i.a());
            // Keys with a nonzero version are refused.
            if (keyMessage.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            HmacParams.Builder paramsBuilder = HmacParams.builder();
            // Key size is the byte length of the stored key value, so a 32-byte value yields
            // keySizeBytes 32. Tag size and hash come from the embedded params, and the variant
            // comes from the record's output prefix type.
            paramsBuilder.keySizeBytes = keyMessage.getKeyValue().size();
            paramsBuilder.tagSizeBytes = keyMessage.getParams().getTagSize();
            paramsBuilder.hashType = HmacConverters.hashTypeConverter.fromProto(keyMessage.getParams().getHash());
            paramsBuilder.variant = HmacConverters.variantConverter.fromProto(keyRecord.outputPrefixType);
            HmacParams params = paramsBuilder.build();
            HmacSecretKey.Builder keyBuilder = new HmacSecretKey.Builder();
            keyBuilder.keyBytes = null;
            keyBuilder.idRequirement = null;
            keyBuilder.parameters = params;
            keyBuilder.keyBytes = new SecretKeyBytes(ByteArrays.wrap(keyMessage.getKeyValue().toByteArray()));
            // The id requirement is taken from the record, not from the key message.
            keyBuilder.idRequirement = keyRecord.idRequirement;
            return keyBuilder.build();
        } catch (InvalidProtocolBufferException | IllegalArgumentException unused) {
            // Malformed protobuf bytes and argument errors from the builders both end in
            // SecurityErrors.fail with the same message.
            SecurityErrors.fail("Parsing HmacKey failed");
            return null;
        }
    }

    @Override
    public Object then(Task task) {
        // Returns true when the task succeeded, even if the report file could not be deleted; a
        // failed task is logged with its exception and yields false.
        boolean enqueued = true;
        if (task.isSuccessful()) {
            ReportResult report = (ReportResult) task.getResult();
            CrashlyticsLog logger = CrashlyticsLog.instance;
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.getReportId());
            File reportFile = report.getReportFile();
            // A failed delete only logs a warning and leaves the file in place.
            if (reportFile.delete()) {
                logger.debug("Deleted report file: " + reportFile.getPath());
            } else {
                StringBuilder sb = new StringBuilder("Crashlytics could not delete report file: ");
                sb.append(reportFile.getPath());
                logger.warn(sb.toString(), null);
            }
        } else {
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
            enqueued = false;
        }
        return enqueued;
    }
}
