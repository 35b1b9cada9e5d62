/*
 * Switch table from an environment ordinal to a case number: RELEASE 1, SANDBOX 2, STAGE 3,
 * STAGE_SIMULATOR 4; any unlisted constant reads 0.
 */
package app.core;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

public abstract class ReleaseEnvironmentMap {
  public static final int[] CASES;

  static {
    int count = PhonePeEnvironment.values().length;
    int[] map = new int[count];
    // These lookups are unguarded, so a constant that is absent at run time makes class
    // initialization fail.
    map[PhonePeEnvironment.RELEASE.ordinal()] = 1;
    map[PhonePeEnvironment.SANDBOX.ordinal()] = 2;
    map[PhonePeEnvironment.STAGE.ordinal()] = 3;
    map[PhonePeEnvironment.STAGE_SIMULATOR.ordinal()] = 4;
    CASES = map;
  }
}
