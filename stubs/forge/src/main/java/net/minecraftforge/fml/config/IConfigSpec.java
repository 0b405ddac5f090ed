// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
  /** Reads its values from the loaded file, correcting the file where needed. */
  void acceptConfig(CommentedFileConfig file);
}
