// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client;

import java.io.File;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import com.mojang.blaze3d.platform.Window;

// One client: the player, level and screen are set by whoever starts it; nothing is drawn.
public class Minecraft {
  /**
   * Fixed at false here, while the game sets it from the operating system it runs on.
   */
  public static final boolean f_91002_ = false;
  private static Minecraft instance;

  public LocalPlayer f_91074_;
  public ClientLevel f_91073_;
  public Screen f_91080_;
  public HitResult f_91077_;
  public final Options f_91066_ = new Options();
  public final Font f_91062_ = new Font();
  public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);
  public final File f_91069_ = new File(".");
  public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
  private final Window window = new Window();
  private final EntityModelSet entityModels = new EntityModelSet();
  private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
  private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this);
  private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
  private final RenderBuffers renderBuffers = new RenderBuffers();
  private final SoundManager soundManager = new SoundManager();
  private final LanguageManager languageManager = new LanguageManager();
  private final SkinManager skinManager = new SkinManager();
  private ResourceManager resourceManager;
  private ClientPacketListener connection;

  /**
   * Creates the client on the first call, unlike the game, where the running client's constructor
   * sets the instance once.
   */
  public static Minecraft m_91087_() {
    if (instance == null) instance = new Minecraft();
    return instance;
  }

  public void m_91152_(Screen screen) {
    Screen old = f_91080_;
    if (old != null && old != screen) old.m_7861_();
    f_91080_ = screen;
    // The screen is laid out at a fixed 320 by 240 here, whereas the game uses the window's scaled
    // size.
    if (screen != null) screen.m_6575_(this, 320, 240);
  }

  // The stand-in client has no thread of its own: tasks run at once.
  public void execute(Runnable task) { task.run(); }

  public Window m_91268_() { return window; }

  public EntityModelSet m_167973_() { return entityModels; }

  public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

  public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }

  public BlockRenderDispatcher m_91289_() { return blockRenderer; }

  public RenderBuffers m_91269_() { return renderBuffers; }

  public SoundManager m_91106_() { return soundManager; }

  public LanguageManager m_91102_() { return languageManager; }

  public SkinManager m_91109_() { return skinManager; }

  /**
   * Each lookup makes a new sprite for the name, while the game returns sprites already stitched
   * into the named atlas.
   */
  public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { return TextureAtlasSprite::new; }

  // Unless given other resources, the client reads the assets/ folders of the class path.
  public ResourceManager m_91098_() {
    if (resourceManager == null) resourceManager = MultiPackResourceManager.classPath(PackType.CLIENT_RESOURCES);
    return resourceManager;
  }

  public ClientPacketListener m_91403_() { return connection; }
}
