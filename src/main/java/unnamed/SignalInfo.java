/*
 * Value object for a crash signal's name, code and address. equals accepts any Signal
 * implementation and compares through its getters. hashCode folds in the same three fields in the
 * same order, so equal signals hash alike.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class SignalInfo extends CrashReport.Session.Event.Application.Execution.Signal {

        public final String name;
        public final String code;
        /**
         * The address is kept as a full 64-bit value, and hashCode folds both of its halves into
         * an int.
         */
        public final long address;

        public SignalInfo(
                String name,
                String code,
                long address) {
            
            this.name = name;
            this.code = code;
            this.address = address;
        }

        @Override
        @NonNull
        public final long getAddress() {
            return address;
        }

        @Override
        @NonNull
        public final String getCode() {
            return code;
        }

        @Override
        @NonNull
        public final String getName() {
            return name;
        }

        @Override
        public final boolean equals(Object otherObject) {
            if (otherObject == this) {
                return true;
            }
            if (otherObject instanceof CrashReport.Session.Event.Application.Execution.Signal) {
                CrashReport.Session.Event.Application.Execution.Signal other =
                        (CrashReport.Session.Event.Application.Execution.Signal) otherObject;
                // name and code are dereferenced directly, so both must be non-null for equals to
                // return rather than throw NullPointerException.
                return this.name.equals(other.getName())
                        && this.code.equals(other.getCode())
                        && this.address == other.getAddress();
            }
            return false;
        }

        @Override
        public final int hashCode() {
            int h = 1;
            h *= 1000003;
            h ^= this.name.hashCode();
            h *= 1000003;
            h ^= this.code.hashCode();
            h *= 1000003;
            // XORs the high and low 32 bits as Long.hashCode does. For example, address
            // 0x100000002 gives 1 ^ 0x100000002, which contributes 3 after the int cast.
            h ^= (this.address >>> 32) ^ this.address;
            return h;
        }

        @Override
        public final String toString() {
            return "Signal{name=" + name + ", code=" + code + ", address=" + address + "}";
        }
    }
