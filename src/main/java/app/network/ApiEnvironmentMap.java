/*
 * Switch table from an environment ordinal to a case number: SANDBOX 1, STAGE 2, STAGE_SIMULATOR
 * 3. RELEASE, and any constant that is missing at run time, reads 0.
 */
package app.network;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

public abstract class ApiEnvironmentMap {
  public static final int[] CASES;

  static {
    int count = PhonePeEnvironment.values().length;
    // CASES is assigned before it is filled, so each guarded entry below can fail without leaving
    // the array unset.
    int[] map = CASES = new int[count];

    int index;
    try {
      index = PhonePeEnvironment.SANDBOX.ordinal();
      // A NoSuchFieldError skips only this entry and leaves its slot at 0.
      map[index] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      index = PhonePeEnvironment.STAGE.ordinal();
      map[index] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      index = PhonePeEnvironment.STAGE_SIMULATOR.ordinal();
      map[index] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
