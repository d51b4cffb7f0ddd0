/*
 * Maps an app id to the JS bundle file name and the component name that is started from it.
 * Several demo and professional ids share one bundle and component, and any other id uses
 * "<id>.bundle" with the id itself as its component name.
 */
package hk.org.ha.testepp.superapplibrary;

public abstract class BundleResolver {
  public static BundleInfo resolve(String appId) {
    String bundleName;
    String appName = appId;
    switch (appId) {
      case "ehrDemoMiniProgram_RN_internal":
      case "ehrDemoMiniProgram_RN_external":
      case "ehrDemoMiniProgram":
        bundleName = "ehrMiniProgram.bundle";
        appName = "ehrMiniProgram";
        break;
      case "professionalApp_RN_external":
      case "professionalApp_RN_internal":
        bundleName = "ProfessionalApp.bundle";
        appName = "ProfessionalApp";
        break;
      default:
        // For example, "foo" gives "foo.bundle", and appName stays "foo".
        bundleName = appId + ".bundle";
        break;
    }
    return new BundleInfo(bundleName, appName);
  }

  /**
   * An immutable pair, returned by resolve and read by the module and the activity.
   */
  public static class BundleInfo {
    private final String bundleName;
    private final String appName;

    public BundleInfo(String bundleName, String appName) {
      this.bundleName = bundleName;
      this.appName = appName;
    }

    public String getBundleName() {
      return bundleName;
    }

    public String getAppName() {
      return appName;
    }
  }
}
