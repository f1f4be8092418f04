/*
 * Protobuf message, in Tink's shaded protobuf runtime, holding a version, a key value as a byte
 * sequence and a nested PublicKeyData. One default instance is created and registered with n.x
 * when the class loads. newBuilder, parser and parseFrom all start from that instance. The runtime
 * asks j for the schema, new instances, builders and the parser, choosing by the ordinal of the
 * method enum.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.i;
import com.google.crypto.tink.shaded.protobuf.n;

public final class PublicKeyProto extends n<PublicKeyProto, PublicKeyProto.Builder>
        implements ProtoMessageView {
    /**
     * These numbers follow the order of the names in the schema array in j: version 1, keyValue 2,
     * publicKey 3.
     */
    public static final int KEY_VALUE_FIELD_NUMBER = 2;
    public static final int PUBLIC_KEY_FIELD_NUMBER = 3;
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final PublicKeyProto DEFAULT_INSTANCE;
    private static volatile ProtoParser<PublicKeyProto> PARSER;
    /**
     * Bit 0 records that publicKey_ was set. setKeyValue sets no bit here.
     */
    private int bitField0_;
    private ByteSequence keyValue_;
    private PublicKeyData publicKey_;
    private int version_;

    static {
        PublicKeyProto self = new PublicKeyProto();
        DEFAULT_INSTANCE = self;
        n.x(PublicKeyProto.class, self);
    }

    public PublicKeyProto() {
        // A new message starts with the empty sequence, so getKeyValue returns EMPTY rather than
        // null.
        this.keyValue_ = ByteSequence.EMPTY;
    }

    public static PublicKeyProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PublicKeyProto.Builder newBuilder() {
        return (PublicKeyProto.Builder) DEFAULT_INSTANCE.i();
    }

    public static ProtoParser<PublicKeyProto> parser() {
        return DEFAULT_INSTANCE.m();
    }

    public static PublicKeyProto parseFrom(ByteSequence input, i extensionRegistry)
            throws InvalidProtocolBufferException {
        return (PublicKeyProto) n.u(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public final ByteSequence getKeyValue() {
        return this.keyValue_;
    }

    public final PublicKeyData getPublicKey() {
        PublicKeyData publicKey = this.publicKey_;
        // An unset or null nested message reads as PublicKeyData's default instance instead of
        // null.
        if (publicKey == null) {
            publicKey = PublicKeyData.getDefaultInstance();
        }
        return publicKey;
    }

    public final int getVersion() {
        return this.version_;
    }

    public final void setKeyValue(ByteSequence.Literal value) {
        this.keyValue_ = value;
    }

    public final void setPublicKey(PublicKeyData value) {
        this.publicKey_ = value;
        this.bitField0_ |= 1;
    }

    @Override
    public final n getDefaultInstanceForType() {
        return l();
    }

    @Override
    public final Object j(n.f_2 method) {
        // Ordinal 0 answers with the byte 1. Ordinal 1 and any ordinal above 6 reach the default
        // branch and throw a NullPointerException.
        switch (method.ordinal()) {
            case 0:
                return (byte) 1;
            case 2:
                // The name array lists bitField0_ first, then the fields in field-number order.
                // Reordering it changes which field each schema entry maps to.
                return new ProtoMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"bitField0_", "version_", "keyValue_", "publicKey_"});
            case 3:
                return new PublicKeyProto();
            case 4:
                return new PublicKeyProto.Builder();
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked lazy initialisation. The volatile PARSER is read outside the lock
                // and checked again inside it, so only one parser is stored and other threads see
                // it fully built.
                ProtoParser<PublicKeyProto> parser = PARSER;
                if (parser == null) {
                    synchronized (PublicKeyProto.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new n.b<PublicKeyProto>();
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            default:
                throw null;
        }
    }

    @Override
    public final n.a newBuilderForType() {
        return s();
    }

    public static final class Builder
            extends n.a<PublicKeyProto, PublicKeyProto.Builder>
            implements ProtoMessageView {
        /**
         * Each builder starts from the shared default instance.
         */
        public Builder() {
            super(PublicKeyProto.getDefaultInstance());
        }

        @Override
        public final n buildPartial() {
            return c();
        }

        @Override
        public final n getDefaultInstanceForType() {
            return a;
        }
    }
}
