package D3;

/**
 * An icon found for a site: a() gives its size (inferred, -1 when unknown), b() its URL.
 */
public interface d_2 {
    public g_2 a();

    public String b();
}
