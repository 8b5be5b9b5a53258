package codec;

import config.BlockingSettings;

/**
 * Adds only static arrays. The constructor passes every argument to CodeTable unchanged.
 */
public final class LengthTable extends CodeTable {
    /**
     * Thirty-two entries, each packing eight values through BlockingSettings.pack. That makes 256
     * values in all.
     */
    public static final int[] rowCodes = {BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 0, 0), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 0, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 1), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 4, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(4, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 0)};
    /**
     * Three packed groups of eight values. In the last group only the first value is nonzero.
     */
    public static final int[] groupCodes = {BlockingSettings.pack(1, 0, 0, 3, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 2, 2, 2, 2, 2, 1), BlockingSettings.pack(1, 0, 0, 0, 0, 0, 0, 0)};
    /**
     * Five plain ints, not packed.
     */
    public static final int[] offsets = {0, 1, 1, 2, 0};

    public LengthTable(BlockingSettings blockingSettings, int i, BlockingSettings blockingSettings2, int[] values, String name) {
        super(blockingSettings, i, blockingSettings2, values, name);
    }
}
