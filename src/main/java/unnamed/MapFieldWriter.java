/*
 * Serializes one map entry to protobuf wire format. The key is a field descriptor that gives the
 * field number and type, and the value is cast to the Java type that the type's ordinal implies.
 * Scalars go through the writer's coded output with the matching tag helper, message values get
 * their schema from the registry by runtime class, and the two signed varint types use ZigZag. An
 * ordinal above 17 writes nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class MapFieldWriter extends MapWriterBase {
    @Override // unnamed.MapWriterBase
    public final void writeEntry(ProtoWriter writer, Map.Entry entry) throws IOException {
        FieldDescriptor key = (FieldDescriptor) entry.getKey();
        FieldType defaultType = FieldType.INT64;
        FieldType type = key.type;
        int number = key.number;
        // The case numbers must follow FieldType's declaration order; reordering that enum would
        // change which encoder each type gets.
        switch (type.ordinal()) {
            case 0:
                // Doubles are written as their raw IEEE bits in a fixed 64-bit field; for example,
                // 1.0 becomes 0x3FF0000000000000.
                double doubleValue = (Double) entry.getValue();
                ((WireWriter) writer).output.writeFixed64(number, Double.doubleToRawLongBits(doubleValue));
                return;
            case 1:
                // Floats are likewise written as their raw 32 bits in a fixed32 field.
                float floatValue = (Float) entry.getValue();
                ((WireWriter) writer).output.writeFixed32(number, Float.floatToRawIntBits(floatValue));
                return;
            case 2:
                // Ordinals 2 and 3 both write the long as an unsigned varint, so a negative value
                // takes the full ten bytes.
                long longValue = (Long) entry.getValue();
                ((WireWriter) writer).output.writeUInt64(number, longValue);
                return;
            case 3:
                long longValue2 = (Long) entry.getValue();
                ((WireWriter) writer).output.writeUInt64(number, longValue2);
                return;
            case 4:
                int intValue = (Integer) entry.getValue();
                ((WireWriter) writer).output.writeInt32(number, intValue);
                return;
            case 5:
                long longValue3 = (Long) entry.getValue();
                ((WireWriter) writer).output.writeFixed64(number, longValue3);
                return;
            case 6:
                int intValue2 = (Integer) entry.getValue();
                ((WireWriter) writer).output.writeFixed32(number, intValue2);
                return;
            case 7:
                boolean booleanValue = (Boolean) entry.getValue();
                ((WireWriter) writer).output.writeBool(number, booleanValue);
                return;
            case 8:
                String str = (String) entry.getValue();
                ((WireWriter) writer).output.writeString(number, str);
                return;
            case 9:
                Object value = entry.getValue();
                // The schema comes from the value's own runtime class, and the write is delegated
                // to writeMessage.
                Schema schema = SchemaRegistry.INSTANCE.schemaFor(entry.getValue().getClass());
                ((WireWriter) writer).writeMessage(number, value, schema);
                return;
            case 10:
                // Uses the same schema lookup as above, but writes the tag, length and body
                // inline.
                Object messageValue = entry.getValue();
                Schema schema2 = SchemaRegistry.INSTANCE.schemaFor(entry.getValue().getClass());
                WireWriter wireWriter = (WireWriter) writer;
                wireWriter.getClass();
                MessageLite messageLite = (MessageLite) messageValue;
                // For field 5 the tag is (5 << 3) | 2 = 42.
                CodedOutput codedOutput = wireWriter.output;
                // Length-delimited wire type: tag, serialized size, then the message body.
                codedOutput.writeUInt32NoTag((number << 3) | 2);
                // The size is written before the body, so a reader knows how many bytes the nested
                // message spans.
                codedOutput.writeUInt32NoTag(((AbstractMessageLite) messageLite).getSerializedSize(schema2));
                schema2.writeTo(messageLite, codedOutput.wrapper);
                return;
            case 11:
                ByteString byteString = (ByteString) entry.getValue();
                ((WireWriter) writer).output.writeBytes(number, byteString);
                return;
            case 12:
                int intValue3 = (Integer) entry.getValue();
                ((WireWriter) writer).output.writeUInt32(number, intValue3);
                return;
            case 13:
                int intValue4 = (Integer) entry.getValue();
                ((WireWriter) writer).output.writeInt32(number, intValue4);
                return;
            case 14:
                int intValue5 = (Integer) entry.getValue();
                ((WireWriter) writer).output.writeFixed32(number, intValue5);
                return;
            case 15:
                long longValue4 = (Long) entry.getValue();
                ((WireWriter) writer).output.writeFixed64(number, longValue4);
                return;
            // For example, -1 gives -1 ^ -2 = 1 and 1 gives 0 ^ 2 = 2, so small negatives stay
            // short varints.
            case 16:
                int intValue6 = (Integer) entry.getValue();
                // ZigZag encoding for signed 32-bit values
                ((WireWriter) writer).output.writeUInt32(number, (intValue6 >> 31) ^ (intValue6 + intValue6));
                return;
            case 17:
                // For example, -2 gives -1 ^ -4 = 3 and 2 gives 0 ^ 4 = 4.
                long longValue5 = (Long) entry.getValue();
                // ZigZag encoding for signed 64-bit values
                ((WireWriter) writer).output.writeUInt64(number, (longValue5 >> 63) ^ (longValue5 + longValue5));
                return;
            // An unknown ordinal drops the entry without raising an error.
            default:
                return;
        }
    }
}
