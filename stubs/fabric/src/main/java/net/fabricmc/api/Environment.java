// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Environment {
  EnvType value();
}
