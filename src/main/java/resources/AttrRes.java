/*
 * Maps theme attribute names to integer resource IDs, one constant each, with the IDs rising in
 * the same order as the names.
 */
package resources;

public final class AttrRes {

    /**
     * Each value must stay equal to the ID the app's compiled resources assign to that attribute,
     * since code passes the number as is.
     */
    public static final int alpha = 2130968630;
    public static final int font = 2130969048;
    public static final int fontProviderAuthority = 2130969050;
    public static final int fontProviderCerts = 2130969051;
    public static final int fontProviderFetchStrategy = 2130969052;
    public static final int fontProviderFetchTimeout = 2130969053;
    public static final int fontProviderPackage = 2130969054;
    public static final int fontProviderQuery = 2130969055;
    public static final int fontProviderSystemFontFamily = 2130969056;
    public static final int fontStyle = 2130969057;
    public static final int fontVariationSettings = 2130969058;
    public static final int fontWeight = 2130969059;
    public static final int lStar = 2130969160;
    public static final int nestedScrollViewStyle = 2130969356;
    public static final int queryPatterns = 2130969440;
    public static final int shortcutMatchRequired = 2130969498;
    public static final int ttcIndex = 2130969729;
}
