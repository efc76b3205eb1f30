/*
 * A Future that also takes a listener Runnable together with an Executor through c.
 */
package d.d.c.a.a;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface a<V> extends Future<V> {
  void c(Runnable listener, Executor executor);
}
