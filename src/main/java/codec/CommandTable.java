package codec;

import config.BlockingSettings;

/**
 * Adds only static arrays. The constructor passes every argument to CodeTable unchanged.
 */
public final class CommandTable extends CodeTable {
    /**
     * Thirty-two entries, each packing eight values through BlockingSettings.pack, for 256 values
     * in all. Rows 17 to 20 are entirely zero.
     */
    public static final int[] rowCodes = {BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 0, 0), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 0, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 3, 3, 3), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 3, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 0)};
    /**
     * Two packed groups of eight values. The second group ends in two zeros.
     */
    public static final int[] groupCodes = {BlockingSettings.pack(1, 0, 3, 1, 1, 1, 1, 1), BlockingSettings.pack(2, 2, 2, 2, 1, 1, 0, 0)};
    /**
     * Four plain ints, not packed.
     */
    public static final int[] offsets = {0, 1, 2, 0};

    public CommandTable(BlockingSettings blockingSettings, int i, BlockingSettings blockingSettings2, int[] values, String name) {
        super(blockingSettings, i, blockingSettings2, values, name);
    }
}
