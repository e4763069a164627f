/*
 * Defines the nano protobuf messages for a request: identity, user, a list of client feature
 * name/value pairs, SDK and app version details, language and device. Each message starts empty
 * through clear(). writeTo writes only non-empty strings and non-null features, in field-number
 * order. computeSerializedSize counts the same bytes, and the nano base class caches that count.
 * mergeFrom reads tags until end of input or an end-group tag, overwriting string fields and
 * appending features to any already held. Each parseFrom builds a fresh message and merges a byte
 * array or a stream into it.
 */
package com.yandex.varioqub.config.internal.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public interface RequestProto {
    final class Request extends MessageNano {

            /**
             * Shared zero-length array used as the default for repeated Request fields; volatile
             * so the lazily created array is fully visible to other threads.
             */
            private static volatile Request[] _emptyArray;
            /**
             * Double-checked locking on the library's shared lazy-init lock: the unlocked read is
             * the fast path, and the second check under the lock means only one array is ever
             * stored even when threads race.
             */
            public static Request[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Request[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * String fields must stay non-null, because writeTo and computeSerializedSize call
             * equals on each one; clear() sets every one to an empty string.
             */
            public String id;
            public String userId;
            /**
             * Repeated field 3; individual entries may be null, and null entries are skipped when
             * writing and sizing.
             */
            public ClientFeature[] clientFeatures;
            public String sdkVersion;
            public String platform;
            public String version;
            public String versionCode;
            public String language;
            public String deviceId;

            public Request() {
                clear();
            }

            public Request clear() {
                id = "";
                userId = "";
                clientFeatures = ClientFeature.emptyArray();
                sdkVersion = "";
                platform = "";
                version = "";
                versionCode = "";
                language = "";
                deviceId = "";
                // -1 marks the cached serialized size as unknown, so the next size query
                // recomputes it instead of reusing a value from before the reset.
                cachedSize = -1;
                return this;
            }

            /**
             * Empty strings are omitted because a reader that finds no field gets the same empty
             * default. Fields go out in number order 1 to 9, followed by whatever the base class
             * writes.
             */
            public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
                if (!this.id.equals("")) {
                    output.writeString(1, this.id);
                }
                if (!this.userId.equals("")) {
                    output.writeString(2, this.userId);
                }
                // Each non-null feature becomes its own length-delimited field 3 entry. Features
                // are repeated one by one rather than packed into a single entry.
                if (this.clientFeatures != null && this.clientFeatures.length > 0) {
                    for (int i = 0; i < this.clientFeatures.length; i++) {
                        ClientFeature element = this.clientFeatures[i];
                        if (element != null) {
                            output.writeMessage(3, element);
                        }
                    }
                }
                if (!this.sdkVersion.equals("")) {
                    output.writeString(4, this.sdkVersion);
                }
                if (!this.platform.equals("")) {
                    output.writeString(5, this.platform);
                }
                if (!this.version.equals("")) {
                    output.writeString(6, this.version);
                }
                if (!this.versionCode.equals("")) {
                    output.writeString(7, this.versionCode);
                }
                if (!this.language.equals("")) {
                    output.writeString(8, this.language);
                }
                if (!this.deviceId.equals("")) {
                    output.writeString(9, this.deviceId);
                }
                super.writeTo(output);
            }

            /**
             * Must test exactly the same conditions as writeTo. When this message is embedded, its
             * size becomes a length prefix, and a mismatch would make that prefix disagree with
             * the bytes actually written.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.id.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.id);
                }
                if (!this.userId.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.userId);
                }
                if (this.clientFeatures != null && this.clientFeatures.length > 0) {
                    for (int i = 0; i < this.clientFeatures.length; i++) {
                        ClientFeature element = this.clientFeatures[i];
                        if (element != null) {
                            size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                        }
                    }
                }
                if (!this.sdkVersion.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(4, this.sdkVersion);
                }
                if (!this.platform.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(5, this.platform);
                }
                if (!this.version.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(6, this.version);
                }
                if (!this.versionCode.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(7, this.versionCode);
                }
                if (!this.language.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(8, this.language);
                }
                if (!this.deviceId.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(9, this.deviceId);
                }
                return size;
            }

            public Request mergeFrom(
                    CodedInputByteBufferNano input) throws java.io.IOException {
                while (true) {
                    // A tag is the field number shifted left three bits, combined with the wire
                    // type. Every field here is length-delimited (type 2), so field 1 gives 10,
                    // field 3 gives 26 and field 9 gives 74.
                    int tag = input.readTag();
                    switch (tag) {
                        // Zero means the input, or the current length limit, is exhausted.
                        case 0:
                            return this;
                        default: {
                            // Skips fields this class does not know, so newer senders can add
                            // fields. A false result means an end-group tag was met, which ends
                            // this message.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            this.id = input.readString();
                            break;
                        }
                        case 18: {
                            this.userId = input.readString();
                            break;
                        }
                        case 26: {
                            // Counts how many consecutive field 3 entries follow, including the
                            // one whose tag was just read, without moving the read position.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                            // Worked example: with 2 features already held and 3 arriving, the new
                            // array has 5 slots. The loop fills slots 2 and 3, and each readTag
                            // consumes the next entry's tag. Slot 4 is read below without readTag,
                            // so the outer loop's readTag picks up whatever field comes next.
                            int i = this.clientFeatures == null ? 0 : this.clientFeatures.length;
                            ClientFeature[] newArray = new ClientFeature[i + arrayLength];
                            if (i != 0) {
                                // Keeps features from earlier merges, so merging appends to the
                                // repeated field rather than replacing it.
                                System.arraycopy(this.clientFeatures, 0, newArray, 0, i);
                            }
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new ClientFeature();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without readTag.
                            newArray[i] = new ClientFeature();
                            input.readMessage(newArray[i]);
                            this.clientFeatures = newArray;
                            break;
                        }
                        case 34: {
                            this.sdkVersion = input.readString();
                            break;
                        }
                        case 42: {
                            this.platform = input.readString();
                            break;
                        }
                        case 50: {
                            this.version = input.readString();
                            break;
                        }
                        case 58: {
                            this.versionCode = input.readString();
                            break;
                        }
                        case 66: {
                            this.language = input.readString();
                            break;
                        }
                        case 74: {
                            this.deviceId = input.readString();
                            break;
                        }
                    }
                }
            }

            public static Request parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                // Wraps the whole array as input; malformed bytes surface as
                // InvalidProtocolBufferNanoException.
                return MessageNano.mergeFrom(new Request(), data);
            }

            public static Request parseFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                // Reads until the stream ends or an end-group tag appears, so any limit that
                // bounds this message must already be set on the input.
                return new Request().mergeFrom(input);
            }
        }

        /**
         * A single name/value pair: name is field 1 (tag 10) and value is field 2 (tag 18).
         */
        final class ClientFeature extends MessageNano {

            /**
             * Same lazily created, shared empty array as Request's, guarded by the same lock.
             */
            private static volatile ClientFeature[] _emptyArray;
            public static ClientFeature[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new ClientFeature[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public String name;
            public String value;

            public ClientFeature() {
                clear();
            }

            public ClientFeature clear() {
                name = "";
                value = "";
                // Resets the cached size so it is recomputed after fields change.
                cachedSize = -1;
                return this;
            }

            /**
             * A feature whose name and value are both empty writes no bytes. Request still emits
             * it as a field 3 entry with a length of zero.
             */
            public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
                if (!this.name.equals("")) {
                    output.writeString(1, this.name);
                }
                if (!this.value.equals("")) {
                    output.writeString(2, this.value);
                }
                super.writeTo(output);
            }

            /**
             * Mirrors writeTo's emptiness tests so that Request's computeMessageSize prefix
             * matches the written bytes.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.name.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
                }
                if (!this.value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
                }
                return size;
            }

            public ClientFeature mergeFrom(
                    CodedInputByteBufferNano input) throws java.io.IOException {
                while (true) {
                    // When Request reads a feature with readMessage, the input is limited to that
                    // entry's length, so readTag returns 0 at the entry's end and the loop stops
                    // there.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            // Unknown fields inside a feature are skipped in the same way as in
                            // Request; a false result ends the feature.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            this.name = input.readString();
                            break;
                        }
                        case 18: {
                            this.value = input.readString();
                            break;
                        }
                    }
                }
            }

            public static ClientFeature parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                // Builds a fresh feature from a standalone byte array; malformed data raises
                // InvalidProtocolBufferNanoException.
                return MessageNano.mergeFrom(new ClientFeature(), data);
            }

            public static ClientFeature parseFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                // Reads until the stream ends or an end-group tag appears, so the caller must
                // already have set any limit for this feature.
                return new ClientFeature().mergeFrom(input);
            }
        }
}
