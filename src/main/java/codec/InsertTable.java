/*
 * Holds three static int tables for an SMModel subclass, used only through the public fields
 * because the class itself never touches them. With eight values packed per int by
 * PkgInt.pack4bits, value n lies in entry n / 8, slot n % 8. The lone 6 is in entry 17 (the 18th
 * row), slot 6, so it is value 142. The first 128 values are 2, except 14, 15 and 27, which are 0.
 * Values 160 to 169 run 0, 3, six 4s, then 5, 5.
 */
package codec;

import org.mozilla.universalchardet.prober.statemachine.PkgInt;
import org.mozilla.universalchardet.prober.statemachine.SMModel;

/**
 * Adds only static arrays. The constructor passes every argument to SMModel unchanged.
 */
public final class InsertTable extends SMModel {
    /**
     * Thirty-two entries, each packing eight values through PkgInt.pack4bits, for 256 values
     * in all. Rows 17 to 20 are zero apart from one 6.
     */
    public static final int[] rowCodes = {PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 0, 0), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 0, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 2, 2, 2), PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0), PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 6, 0), PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0), PkgInt.pack4bits(0, 0, 0, 0, 0, 0, 0, 0), PkgInt.pack4bits(0, 3, 4, 4, 4, 4, 4, 4), PkgInt.pack4bits(5, 5, 1, 1, 1, 1, 1, 1), PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1), PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 1, 1), PkgInt.pack4bits(1, 1, 3, 1, 3, 3, 3, 3), PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3), PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3), PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3), PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3), PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3), PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 3), PkgInt.pack4bits(3, 3, 3, 3, 3, 3, 3, 0)};
    /**
     * Six packed entries, forty-eight values, each between 0 and 5.
     */
    public static final int[] groupCodes = {PkgInt.pack4bits(1, 1, 0, 3, 3, 3, 4, 1), PkgInt.pack4bits(1, 1, 1, 1, 1, 1, 2, 2), PkgInt.pack4bits(2, 2, 2, 2, 2, 1, 0, 1), PkgInt.pack4bits(0, 0, 0, 1, 1, 1, 1, 1), PkgInt.pack4bits(5, 1, 1, 1, 0, 1, 0, 0), PkgInt.pack4bits(0, 1, 0, 0, 0, 0, 0, 0)};
    /**
     * Seven entries with values 0 to 3; rowCodes holds exactly seven distinct values, 0 to 6.
     */
    public static final int[] offsets = {0, 0, 1, 2, 2, 2, 3};

    public InsertTable(PkgInt blockingSettings, int i, PkgInt blockingSettings2, int[] values, String name) {
        super(blockingSettings, i, blockingSettings2, values, name);
    }
}
