/*
 * Initialization strategy that always reports itself enabled and leaves the factory and arguments
 * untouched in initialize.
 */
package app.core;

import app.coroutines.ArgumentBundle;
import app.coroutines.ObjectFactory;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorInitializer implements ObjectFactoryInitializationStrategy {
  public ExecutorInitializer() {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors() * 2, 100L, TimeUnit.SECONDS, new ArrayBlockingQueue(100));
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  /**
   * Reads nothing from the factory or the arguments, so this method keeps no state.
   */
  @Override
  public final void initialize(ObjectFactory factory, ArgumentBundle arguments) {
  }
}
