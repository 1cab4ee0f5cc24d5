/*
 * Converts storage sizes between bits, bytes and kilo-, mega- and gigabytes, where each step up is
 * 1024 and bits to bytes is 8. Converting to a smaller unit multiplies and clamps to
 * Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing. Converting to a larger unit divides,
 * truncating toward zero. convert takes the receiver as the target unit and dispatches to the
 * source unit's matching toX method.
 */
package com.renvivel.common.utility;

/**
 * Unit to represent the capacity of computer storage.
 */
public enum CapacityUnit {
    BITS {
        @Override
        public long convert(final long sourceBit, final CapacityUnit sourceUnit) {
            // For example, BITS.convert(16, BYTES) calls BYTES.toBits(16), which returns 128.
            return sourceUnit.toBits(sourceBit);
        }

        @Override
        public long toBits(final long bit) {
            return bit;
        }

        @Override
        public long toBytes(final long bit) {
            // Integer division truncates toward zero, so 15 bits gives 1 byte and -15 gives -1.
            return bit / 8L;
        }

        @Override
        public long toKBs(final long bit) {
            // One KB is 8192 bits, so 8191 bits gives 0.
            return bit / (8L * 1024L);
        }

        @Override
        public long toMBs(final long bit) {
            return bit / (8L * 1024L * 1024L);
        }

        @Override
        public long toGBs(final long bit) {
            return bit / (8L * 1024L * 1024L * 1024L);
        }
    },
    BYTES {
        @Override
        public long convert(final long sourceByte, final CapacityUnit sourceUnit) {
            return sourceUnit.toBytes(sourceByte);
        }

        @Override
        public long toBits(final long byte_) {
            // Compares against Long.MAX_VALUE / 8 before multiplying, so any value above
            // 1152921504606846975 returns Long.MAX_VALUE. The negated bound clamps the negative
            // side to Long.MIN_VALUE.
            return byte_ > Long.MAX_VALUE / 8L  ? Long.MAX_VALUE :
                   byte_ < -Long.MAX_VALUE / 8L ? Long.MIN_VALUE : byte_ * 8L;
        }

        @Override
        public long toBytes(final long byte_) {
            return byte_;
        }

        @Override
        public long toKBs(final long byte_) {
            return byte_ / 1024L;
        }

        @Override
        public long toMBs(final long byte_) {
            return byte_ / (1024L * 1024L);
        }

        @Override
        public long toGBs(final long byte_) {
            return byte_ / (1024L * 1024L * 1024L);
        }
    },
    KBS {
        @Override
        public long convert(final long sourceKB, final CapacityUnit sourceUnit) {
            return sourceUnit.toKBs(sourceKB);
        }

        @Override
        public long toBits(long kB) {
            // Same clamping pattern with a factor of 8192 bits per KB.
            return kB > Long.MAX_VALUE / (8L * 1024L)  ? Long.MAX_VALUE :
                   kB < -Long.MAX_VALUE / (8L * 1024L) ? Long.MIN_VALUE : kB * (8L * 1024L);
        }

        @Override
        public long toBytes(long kB) {
            return kB > Long.MAX_VALUE / 1024L  ? Long.MAX_VALUE :
                   kB < -Long.MAX_VALUE / 1024L ? Long.MIN_VALUE : kB * 1024L;
        }

        @Override
        public long toKBs(long kB) {
            return kB;
        }

        @Override
        public long toMBs(final long kB) {
            return kB / 1024L;
        }

        @Override
        public long toGBs(final long kB) {
            // Divides by 1048576, so 1048575 KB gives 0 GB.
            return kB / (1024L * 1024L);
        }
    },
    MBS {
        @Override
        public long convert(final long sourceMB, final CapacityUnit sourceUnit) {
            return sourceUnit.toMBs(sourceMB);
        }

        @Override
        public long toBits(final long mB) {
            return mB > Long.MAX_VALUE / (8L * 1024L * 1024L)  ? Long.MAX_VALUE :
                   mB < -Long.MAX_VALUE / (8L * 1024L * 1024L) ? Long.MIN_VALUE : mB * (8L * 1024L * 1024L);
        }

        @Override
        public long toBytes(final long mB) {
            return mB > Long.MAX_VALUE / (1024L * 1024L)  ? Long.MAX_VALUE :
                   mB < -Long.MAX_VALUE / (1024L * 1024L) ? Long.MIN_VALUE : mB * (1024L * 1024L);
        }

        @Override
        public long toKBs(final long mB) {
            // Scales up by 1024 with the same clamping, so 3 MB gives 3072 KB.
            return mB > Long.MAX_VALUE / 1024L  ? Long.MAX_VALUE :
                   mB < -Long.MAX_VALUE / 1024L ? Long.MIN_VALUE : mB * 1024L;
        }

        @Override
        public long toMBs(final long mB) {
            return mB;
        }

        @Override
        public long toGBs(final long mB) {
            // Truncates, so 2047 MB gives 1 GB.
            return mB / 1024L;
        }
    },
    GBS {
        @Override
        public long convert(final long sourceGB, final CapacityUnit sourceUnit) {
            return sourceUnit.toGBs(sourceGB);
        }

        @Override
        public long toBits(long gB) {
            // The factor is 8589934592 bits per GB, so 1073741824 GB or more clamps to
            // Long.MAX_VALUE.
            return gB > Long.MAX_VALUE / (8L * 1024L * 1024L * 1024L)  ? Long.MAX_VALUE :
                   gB < -Long.MAX_VALUE / (8L * 1024L * 1024L * 1024L) ? Long.MIN_VALUE : gB * (8L * 1024L * 1024L * 1024L);
        }

        @Override
        public long toBytes(long gB) {
            return gB > Long.MAX_VALUE / (1024L * 1024L * 1024L)  ? Long.MAX_VALUE :
                   gB < -Long.MAX_VALUE / (1024L * 1024L * 1024L) ? Long.MIN_VALUE : gB * (1024L * 1024L * 1024L);
        }

        @Override
        public long toKBs(long gB) {
            return gB > Long.MAX_VALUE / (1024L * 1024L)  ? Long.MAX_VALUE :
                   gB < -Long.MAX_VALUE / (1024L * 1024L) ? Long.MIN_VALUE : gB * (1024L * 1024L);
        }

        @Override
        public long toMBs(long gB) {
            return gB > Long.MAX_VALUE / 1024L  ? Long.MAX_VALUE :
                   gB < -Long.MAX_VALUE / 1024L ? Long.MIN_VALUE : gB * 1024L;
        }

        @Override
        public long toGBs(final long gB) {
            return gB;
        }
    };

    /**
     * The receiver is the target unit. For example, MBS.convert(3, GBS) returns GBS.toMBs(3),
     * which is 3072.
     */
    public abstract long convert(final long source, final CapacityUnit sourceUnit);

    /**
     * Each toX method reads capacity in this constant's unit and returns it in unit X.
     */
    public abstract long toBits(final long capacity);
    public abstract long toBytes(final long capacity);
    public abstract long toKBs(final long capacity);
    public abstract long toMBs(final long capacity);
    public abstract long toGBs(final long capacity);
}
