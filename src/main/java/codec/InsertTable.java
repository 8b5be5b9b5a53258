package codec;

import config.BlockingSettings;

/**
 * Adds only static arrays. The constructor passes every argument to CodeTable unchanged.
 */
public final class InsertTable extends CodeTable {
    /**
     * Thirty-two entries, each packing eight values through BlockingSettings.pack, for 256 values
     * in all. Rows 17 to 20 are zero apart from one 6.
     */
    public static final int[] rowCodes = {BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 0, 0), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 0, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 2, 2, 2), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 6, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 0, 0, 0, 0, 0, 0, 0), BlockingSettings.pack(0, 3, 4, 4, 4, 4, 4, 4), BlockingSettings.pack(5, 5, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 1, 1), BlockingSettings.pack(1, 1, 3, 1, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 3), BlockingSettings.pack(3, 3, 3, 3, 3, 3, 3, 0)};
    /**
     * Six packed groups of eight values. In the last group only the second value is nonzero.
     */
    public static final int[] groupCodes = {BlockingSettings.pack(1, 1, 0, 3, 3, 3, 4, 1), BlockingSettings.pack(1, 1, 1, 1, 1, 1, 2, 2), BlockingSettings.pack(2, 2, 2, 2, 2, 1, 0, 1), BlockingSettings.pack(0, 0, 0, 1, 1, 1, 1, 1), BlockingSettings.pack(5, 1, 1, 1, 0, 1, 0, 0), BlockingSettings.pack(0, 1, 0, 0, 0, 0, 0, 0)};
    /**
     * Seven plain ints, not packed.
     */
    public static final int[] offsets = {0, 0, 1, 2, 2, 2, 3};

    public InsertTable(BlockingSettings blockingSettings, int i, BlockingSettings blockingSettings2, int[] values, String name) {
        super(blockingSettings, i, blockingSettings2, values, name);
    }
}
