/*
 * Serializes and parses the server's answer with protobuf nano: each message is a plain class with
 * public fields, writeTo emits them, computeSerializedSize counts the same bytes, and mergeFrom
 * reads them back. A Response holds its id, an experiments string and repeated Flag messages, and
 * each Flag holds a name and repeated Value messages. clear sets every field to its unset value,
 * so a fresh message writes nothing. Parsing goes through parseFrom, which fills a new Response;
 * nested Flags and Values are read by their own mergeFrom loops.
 */
package com.yandex.varioqub.config.internal.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * The config server's answer to a RequestProto.Request. The same rules as RequestProto apply:
 * non-null strings, with "" meaning unset, and 0 meaning an unset testid.
 */
public interface ResponseProto {
    /**
     * Its fields are numbered 1 for id, 2 for experiments and 3 for flags; any other field in the
     * input is skipped and not kept.
     */
    final class Response extends MessageNano {

            public String id;
            public String experiments;
            /**
             * clear leaves this as the shared zero-length array; writeTo and computeSerializedSize
             * also accept null and then write nothing for it.
             */
            public Flag[] flags;

            public Response() {
                // Starting from clear keeps id and experiments non-null, which writeTo needs,
                // since it calls equals on them.
                clear();
            }

            public Response clear() {
                id = "";
                experiments = "";
                flags = Flag.emptyArray();
                // A cachedSize of -1 marks the size as not yet computed, so the next
                // getSerializedSize works it out again.
                cachedSize = -1;
                return this;
            }

            public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
                // Empty strings are not written, so an empty id and a missing id read back the
                // same.
                if (!this.id.equals("")) {
                    output.writeString(1, this.id);
                }
                if (!this.experiments.equals("")) {
                    output.writeString(2, this.experiments);
                }
                // Each non-null element goes out as its own length-prefixed field 3; null slots
                // are skipped, so a parsed array can be shorter than the one written.
                if (this.flags != null && this.flags.length > 0) {
                    for (int i = 0; i < this.flags.length; i++) {
                        Flag element = this.flags[i];
                        if (element != null) {
                            output.writeMessage(3, element);
                        }
                    }
                }
                // MessageNano's own writeTo and computeSerializedSize add nothing, so these super
                // calls change no bytes here.
                super.writeTo(output);
            }

            /**
             * toByteArray sizes its buffer from this count, and writeMessage prefixes each nested
             * message with its size, so this must match writeTo byte for byte.
             */
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.id.equals("")) {
                    // Each size counts the tag byte, the length prefix and the UTF-8 bytes; for
                    // example, id "id-7" counts 1 + 1 + 4 = 6.
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.id);
                }
                if (!this.experiments.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.experiments);
                }
                if (this.flags != null && this.flags.length > 0) {
                    for (int i = 0; i < this.flags.length; i++) {
                        Flag element = this.flags[i];
                        if (element != null) {
                            size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                        }
                    }
                }
                return size;
            }

            public Response mergeFrom(
                    CodedInputByteBufferNano input) throws java.io.IOException {
                while (true) {
                    // readTag gives 0 only at the end of the input, or at the end of a nested
                    // message's length, and case 0 then ends the loop.
                    int tag = input.readTag();
                    // Java picks a case by its value, so default, though listed first, runs only
                    // for tags that no case names.
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            // Unknown fields are skipped; false comes back on an end-group tag,
                            // which stops parsing there, and MessageNano.mergeFrom then rejects
                            // the input because the last tag was not 0.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        // A tag is the field number times 8 plus the wire type: 10 is field 1 with
                        // type 2, a length-delimited string. A later duplicate overwrites the
                        // earlier value.
                        case 10: {
                            this.id = input.readString();
                            break;
                        }
                        case 18: {
                            this.experiments = input.readString();
                            break;
                        }
                        case 26: {
                            // Counts how many tag-26 fields follow in a row, including the one
                            // just read, then rewinds, so arrayLength is at least 1.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                            int i = this.flags == null ? 0 : this.flags.length;
                            // A run separated from earlier ones by other fields is appended to the
                            // flags already read. For example, with 1 flag held and a run of 2,
                            // newArray has 3 slots: slot 0 is copied, slot 1 is read and the tag
                            // after it consumed, and slot 2 is read below.
                            Flag[] newArray = new Flag[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.flags, 0, newArray, 0, i);
                            }
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new Flag();
                                input.readMessage(newArray[i]);
                                // Consumes the next tag 26 before the next flag is read; after the
                                // last flag, the outer loop's readTag must see the following tag,
                                // so that tag is not consumed here.
                                input.readTag();
                            }
                            // Last one without readTag.
                            newArray[i] = new Flag();
                            input.readMessage(newArray[i]);
                            this.flags = newArray;
                            break;
                        }
                    }
                }
            }

            public static Response parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Response(), data);
            }
        }

        /**
         * One config key with its values; the client takes the last value.
         */
        final class Flag extends MessageNano {

            /**
             * volatile lets the unlocked first check see an array published by another thread; the
             * second check, under the lock, stops two threads from each creating one.
             */
            private static volatile Flag[] _emptyArray;
            public static Flag[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Flag[0];
                        }
                    }
                }
                // Every cleared Response shares this one zero-length array, and since it has no
                // slots it cannot be altered.
                return _emptyArray;
            }

            public String name;
            public Value[] values;

            public Flag() {
                clear();
            }

            public Flag clear() {
                name = "";
                values = Value.emptyArray();
                cachedSize = -1;
                return this;
            }

            public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
                // name must stay non-null, because both writeTo and computeSerializedSize call
                // equals on it.
                if (!this.name.equals("")) {
                    output.writeString(1, this.name);
                }
                if (this.values != null && this.values.length > 0) {
                    for (int i = 0; i < this.values.length; i++) {
                        Value element = this.values[i];
                        if (element != null) {
                            output.writeMessage(2, element);
                        }
                    }
                }
                super.writeTo(output);
            }

            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.name.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
                }
                if (this.values != null && this.values.length > 0) {
                    for (int i = 0; i < this.values.length; i++) {
                        Value element = this.values[i];
                        if (element != null) {
                            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                        }
                    }
                }
                return size;
            }

            public Flag mergeFrom(
                    CodedInputByteBufferNano input) throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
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
                            // Uses the same run-and-append scheme as Response.flags, with tag 18,
                            // field 2 length-delimited, so values from separate runs end up in one
                            // array in input order.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                            int i = this.values == null ? 0 : this.values.length;
                            Value[] newArray = new Value[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.values, 0, newArray, 0, i);
                            }
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new Value();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without readTag.
                            newArray[i] = new Value();
                            input.readMessage(newArray[i]);
                            this.values = newArray;
                            break;
                        }
                    }
                }
            }
        }

        /**
         * A flag's value and the id of the test that gave it; testid is a varint (tag 16).
         */
        final class Value extends MessageNano {

            private static volatile Value[] _emptyArray;
            public static Value[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Value[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public String value;
            /**
             * 0 is both the default and the no-test value, so it is never written, and a parsed
             * Value without field 2 reads 0.
             */
            public long testid;

            public Value() {
                clear();
            }

            public Value clear() {
                value = "";
                testid = 0L;
                cachedSize = -1;
                return this;
            }

            public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
                if (!this.value.equals("")) {
                    output.writeString(1, this.value);
                }
                if (this.testid != 0L) {
                    // writeInt64 uses a plain varint: testid 7 takes 1 byte after its tag, while
                    // any negative id takes 10.
                    output.writeInt64(2, this.testid);
                }
                super.writeTo(output);
            }

            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (!this.value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.value);
                }
                if (this.testid != 0L) {
                    // Adds the tag byte and the varint: 2 bytes for testid 7, and 11 for a
                    // negative id.
                    size += CodedOutputByteBufferNano.computeInt64Size(2, this.testid);
                }
                return size;
            }

            public Value mergeFrom(
                    CodedInputByteBufferNano input) throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            this.value = input.readString();
                            break;
                        }
                        case 16: {
                            this.testid = input.readInt64();
                            break;
                        }
                    }
                }
            }
        }
}
