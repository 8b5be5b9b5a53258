package codec;

import config.BlockingSettings;

/**
 * Adds only static arrays. The constructor passes every argument to CodeTable unchanged.
 */
public final class LiteralTable extends CodeTable {
    /**
     * Thirty-two entries, each packing eight values through BlockingSettings.pack, for 256 values
     * in all. The last four rows are zero except the final value.
     */
    public static final int[] rowCodes = {BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 5, 5), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 5, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(5, 5, 5, 5, 5, 5, 5, 5), BlockingSettings.pack(5, 5, 5, 5, 5, 5, 1, 3), BlockingSettings.pack(5, 5, 5, 5, 5, 5, 5, 5), BlockingSettings.pack(5, 5, 5, 5, 5, 5, 5, 5), BlockingSettings.pack(5, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 5)};
    /**
     * Five packed groups of eight values. The last four values of the fifth group are zero.
     */
    public static final int[] groupCodes = {BlockingSettings.pack(3, 4, 3, 5, 0, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 0, 1, 0, 1, 1, 1), BlockingSettings.pack(1, 1, 0, 1, 1, 1, 3, 1), BlockingSettings.pack(3, 1, 1, 1, 0, 0, 0, 0)};
    /**
     * Six plain ints, not packed.
     */
    public static final int[] offsets = {2, 2, 2, 3, 1, 0};

    public LiteralTable(BlockingSettings blockingSettings, int i, BlockingSettings blockingSettings2, int[] values, String name) {
        super(blockingSettings, i, blockingSettings2, values, name);
    }
}
