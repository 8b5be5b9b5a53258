/*
 * Contract for producing one version description string.
 */
package version.info;

public interface VersionInfo {

    String getVersionInfo();

}
