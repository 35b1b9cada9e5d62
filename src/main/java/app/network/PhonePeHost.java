/*
 * Named hosts, each turned into an https base URL when the constant is built. API_STAGE and
 * SIMULATOR_STAGE share one host, as do API_UAT and SIMULATOR_UAT.
 */
package app.network;

public enum PhonePeHost {
  STAGE("mercury-stg.valdano.com"),
  PRODUCTION("newmercury.valdano.com"),
  API_STAGE("api-testing.valdano.com"),
  API_UAT("api-preprod.valdano.com"),
  API_PRODUCTION("api.valdano.com"),
  SIMULATOR_STAGE("api-testing.valdano.com"),
  SIMULATOR_UAT("api-preprod.valdano.com");

  public final String url;

  private PhonePeHost(String host) {
    this.url = "https://".concat(host);
  }
}
