/*
 * Runs tests on the Forge-started game that check how the mod meets other mods' APIs and the
 * client's input and rendering. Every test reaches the shared game through ForgeGame; tests that
 * place things use their own spots near x 7900 to 7970, z 7000, so scenes stay apart. Client tests
 * put a LocalPlayer, hit result or ClientLevel into the Minecraft singleton and clear it in a
 * finally block, so no later test finds a client player left behind. Config and loot tests edit
 * files on disk, then delete them and re-register or wait for a reload, so each later test starts
 * from the defaults.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.compat.SlashBladeCompat;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;
import net.lanriren.ancientwarfare.core.client.NpcSkinRegistry;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargetWhitelist;
import net.lanriren.ancientwarfare.core.forge.config.AWStructureConfig;
import net.lanriren.ancientwarfare.core.forge.config.AWTargetingConfig;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.lanriren.ancientwarfare.core.compat.CreateHandCrankCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.entity.IronsCombatNpcEntity;
import net.lanriren.ancientwarfare.core.compat.LegacyIceAndFireStructureCompat;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;
import net.lanriren.ancientwarfare.core.compat.jei.AncientWarfareJeiPlugin;
import net.lanriren.ancientwarfare.core.compat.jei.EngineeringRecipeCategory;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Other mods (present as stand-ins or absent) and the client, on the Forge start. Region x = 7900.. */
class WorldModsClientTest {
  /**
   * Runs once, before any test of the class.
   */
  @BeforeAll
  static void startGame() {
    level(); // several tests read the registries first: the game must have started
  }

  /**
   * All tests share this one server level from ForgeGame.
   */
  static ServerLevel level() {
    return ForgeGame.level();
  }

  @Test
  void jeiListsEngineeringRecipesWithCatalystsAndTransferHandlers() {
    // Fresh registrations are filled in the order JEI calls a plugin: categories, recipes,
    // catalysts, then transfer handlers.
    AncientWarfareJeiPlugin plugin = new AncientWarfareJeiPlugin();
    IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration();
    IRecipeRegistration recipes = new IRecipeRegistration();
    IRecipeCatalystRegistration catalysts = new IRecipeCatalystRegistration();
    IRecipeTransferRegistration transfers = new IRecipeTransferRegistration();
    plugin.registerCategories(categories);
    plugin.registerRecipes(recipes);
    plugin.registerRecipeCatalysts(catalysts);
    plugin.registerRecipeTransferHandlers(transfers);
    // The counts are fixed: one category, three catalysts for the engineering type, six transfer
    // handlers; adding one means changing these numbers.
    assertEquals(1, categories.getCategories().size());
    assertFalse(recipes.getRecipes().get(EngineeringRecipeCategory.TYPE).isEmpty());
    assertEquals(3, catalysts.getCatalysts().get(EngineeringRecipeCategory.TYPE).size());
    assertEquals(6, transfers.getHandlers().size());
  }

  @Test
  void ironsSpellsPresentGivesSpellcastingCombatNpcs() {
    // The instanceof check fails if the combat NPC type builds the plain entity rather than the
    // spellcasting subclass.
    assertTrue(AWCoreEntityTypes.COMBAT_NPC.get().m_20615_(level()) instanceof IronsCombatNpcEntity);
  }

  @Test
  void absentIceAndFireLeavesMountsAloneAndRemapsLegacyIds() {
    // Without Ice and Fire, an ordinary mob is not a dragon.
    Entity zombie = EntityType.f_20457_.m_20615_(level());
    assertFalse(IceAndFireDragonCompat.isDragon(zombie));
    // A known legacy id maps to a vanilla block, an unknown iceandfire id falls back to air, and
    // an id from another namespace passes through unchanged.
    assertEquals("minecraft:gold_block", LegacyIceAndFireStructureCompat.remapBlock("iceandfire:goldpile"));
    assertEquals("minecraft:air", LegacyIceAndFireStructureCompat.remapBlock("iceandfire:unknown_thing"));
    assertEquals("minecraft:stone", LegacyIceAndFireStructureCompat.remapBlock("minecraft:stone"));
    assertEquals(new ResourceLocation("iceandfire", "fire_dragon"),
        LegacyIceAndFireStructureCompat.remapEntity(new ResourceLocation("iceandfire", "firedragon")));
  }

  @Test
  void absentCreateAndValkyrienSkiesOfferNoWorkSiteAndNoShipyard() {
    BlockPos pos = new BlockPos(7900, 64, 7000);
    level().m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
    // A plain stone block has no hand crank, so it offers no work site.
    assertTrue(CreateHandCrankCompat.getWorkSite(level(), pos).isEmpty());
    // The shipyard compat still reports ready, but chunk 500, 500 is not a shipyard chunk.
    assertTrue(ValkyrienShipyardCompat.isReady());
    assertFalse(ValkyrienShipyardCompat.isShipyardChunk(level(), 500, 500));
  }

  @Test
  void modEntitiesAndTheCoffinBlockEntityHaveRenderers() {
    List<String> missing = new ArrayList<>();
    // Every registered mod entity type is built; a null entity or one with no renderer adds its
    // id, so the message lists every gap at once instead of stopping at the first.
    for (var type : AWCoreEntityTypes.REGISTER.getEntries()) {
      Entity entity = type.get().m_20615_(level());
      if (entity == null || Minecraft.m_91087_().m_91290_().m_114382_(entity) == null) missing.add(type.getId().toString());
    }
    assertTrue(missing.isEmpty(), missing.toString());
    BlockPos coffin = new BlockPos(7940, 64, 7000); // its renderer is built from the registered coffin layers
    level().m_7731_(coffin, AWCoreBlocks.WOODEN_COFFIN.get().m_49966_(), 3);
    // The coffin's block entity must get a block entity renderer.
    assertTrue(Minecraft.m_91087_().m_167982_().m_112265_(level().m_7702_(coffin)) != null);
  }

  @Test
  void workOrderKeyAddsTheAimedBlockToTheHeldOrder() {
    Minecraft mc = Minecraft.m_91087_();
    mc.m_91152_(null); // keys reach the game only while no screen is open
    ServerPlayer server = ForgeGame.player();
    // The server player holds the order whose tag is checked; the client player gets its own stack
    // made from it.
    ItemStack order = new ItemStack(AWCoreItems.WORK_ORDER.get());
    server.m_21008_(InteractionHand.MAIN_HAND, order);
    BlockPos pos = new BlockPos(7910, 63, 7000);
    level().m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
    server.m_6034_(7910.5, 64, 7001.5);
    mc.f_91074_ = new LocalPlayer(new ClientLevel(Level.f_46428_), server.m_36316_());
    mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, order.m_41777_());
    // The aimed block is set by hand here, on its up face, since no real crosshair ray is cast.
    mc.f_91077_ = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    try {
      // Z is pressed and released; the finally block clears the client player and hit result even
      // if the handler throws.
      mc.keyboardHandler.key(GLFW.GLFW_KEY_Z, true);
      mc.keyboardHandler.key(GLFW.GLFW_KEY_Z, false);
    } finally {
      mc.f_91074_ = null;
      mc.f_91077_ = null;
    }
    // The server's stack must now hold the block's long value written with the L suffix of a long
    // tag, which shows the key press reached the server-side item.
    assertTrue(String.valueOf(server.m_21205_().m_41783_()).contains("pos:" + pos.m_121878_() + "L"));
  }

  @Test
  void holdingWDrivesTheRiddenCart() {
    ServerPlayer server = ForgeGame.player();
    GameplayJobsTest.standAt(7970, 7000, 8);
    ChestPushcartEntity cart = AWCoreEntityTypes.CHEST_PUSHCART.get().m_20615_(level());
    cart.m_6034_(7974.5, 64, 7002.5);
    level().m_7967_(cart);
    // The server player rides the real cart, which is the one whose position is checked.
    server.m_7998_(cart, true);
    // A separate cart in a fresh ClientLevel, ridden by the local player, gives the keyboard a
    // ridden vehicle on the client side.
    ClientLevel client = new ClientLevel(Level.f_46428_);
    ChestPushcartEntity seen = AWCoreEntityTypes.CHEST_PUSHCART.get().m_20615_(client);
    client.m_7967_(seen);
    Minecraft mc = Minecraft.m_91087_();
    mc.m_91152_(null);
    mc.f_91074_ = new LocalPlayer(client, server.m_36316_());
    mc.f_91074_.m_7998_(seen, true);
    double z = cart.m_20189_();
    try {
      // W is held across ten ticks; the finally block releases it and runs one more tick so the
      // release is handled before the client player is cleared.
      mc.keyboardHandler.key(GLFW.GLFW_KEY_W, true);
      ForgeGame.ticks(10);
    } finally {
      mc.keyboardHandler.key(GLFW.GLFW_KEY_W, false);
      ForgeGame.ticks(1);
      mc.f_91074_ = null;
      server.m_8127_();
    }
    // The cart must move more than one block towards plus z within those ten ticks.
    assertTrue(cart.m_20189_() > z + 1, "drove to " + cart.m_20189_());
  }

  @Test
  void editedStructureConfigIsReadWhenTheConfigLoads() throws IOException {
    Path file = FMLPaths.CONFIGDIR.get().resolve("ancientwarfare-structures.toml");
    try {
      Files.writeString(file, Files.readString(file).replaceFirst("enabled = true", "enabled = false"), StandardOpenOption.WRITE); // one write: the watcher never reads it half-written
      // Registering the spec again makes Forge read the edited file.
      ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AWStructureConfig.SPEC, "ancientwarfare-structures.toml");
      // With enabled set to false, the status must report AWS paused.
      assertTrue(ForgeGame.command("awworldgen status").contains("paused: AWS disabled"));
    } finally {
      Files.delete(file); // written again with the defaults
      ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AWStructureConfig.SPEC, "ancientwarfare-structures.toml");
    }
    // Once the defaults are back, generation is reported idle again.
    assertTrue(ForgeGame.command("awworldgen status").contains("idle"));
  }

  @Test
  void targetingConfigSavedWhileTheGameRunsIsApplied() throws Exception {
    Path file = FMLPaths.CONFIGDIR.get().resolve("ancientwarfare-targeting.toml");
    // The empty friendly whitelist is replaced with two entity ids.
    String saved = Files.readString(file).replace("friendlyEntityWhitelist = []",
        "friendlyEntityWhitelist = [\"minecraft:zombie\", \"minecraft:skeleton\"]");
    try {
      Files.writeString(file, saved, StandardOpenOption.WRITE); // saved in place in one write: one change seen
      // The watcher applies the change on its own thread, so this polls up to 100 times, each 100
      // ms of sleep and one tick (about ten seconds), and stops as soon as two ids are seen.
      for (int i = 0; i < 100 && NpcTargetWhitelist.snapshot().size() < 2; i++) {
        Thread.sleep(100);
        ForgeGame.ticks(1);
      }
      assertEquals(Set.of(new ResourceLocation("minecraft:zombie"), new ResourceLocation("minecraft:skeleton")),
          NpcTargetWhitelist.snapshot());
    } finally {
      Files.delete(file); // written again with the defaults
      ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AWTargetingConfig.SPEC, "ancientwarfare-targeting.toml");
    }
  }

  @Test
  void lootOverrideInTheConfigFolderRolls() throws Exception {
    ResourceLocation table = new ResourceLocation("ancientwarfare:chests/barbarian");
    Path override = FMLPaths.CONFIGDIR.get().resolve("ancientwarfare-loot-tables/overrides/data/ancientwarfare/loot_tables/chests/barbarian.json");
    // The bundled table object is kept so a reload can be seen as a new object.
    LootTable bundled = level().m_7654_().m_278653_().m_278676_(table);
    Player player = GameplayJobsTest.standAt(7960, 7000, 6);
    BlockPos pos = new BlockPos(7961, 64, 7001);
    try {
      // One pool with one roll of one diamond entry makes the first filled slot hold a diamond.
      Files.writeString(override, "{\"type\":\"minecraft:chest\",\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:diamond\"}]}]}");
      awaitReload(table, bundled);
      GameplayJobsTest.place(player, AWCoreBlocks.ADVANCED_LOOT_CHEST.get(), pos);
      ChestBlockEntity chest = (ChestBlockEntity) level().m_7702_(pos);
      // Seed 42 keeps the roll repeatable.
      AdvancedLootChestBlock.configureLoot(chest, table, 1, 42L);
      GameplayJobsTest.click(player, pos);
      assertEquals(Items.f_42415_, chest.m_8020_(firstFilled(chest)).m_41720_());
    } finally {
      // The override table is taken before the file is deleted, so the wait below ends only once
      // it has been replaced.
      LootTable overridden = level().m_7654_().m_278653_().m_278676_(table);
      Files.delete(override);
      awaitReload(table, overridden); // the bundled table is back before the next test
    }
  }

  /** Saving an override reloads the server's data on the config watcher's thread. */
  private static void awaitReload(ResourceLocation table, LootTable before) throws InterruptedException {
    // Compares by identity, since a reload installs a new table object; after about ten seconds it
    // gives up without failing, so a missed reload shows up in the caller's assertion.
    for (int i = 0; i < 100 && level().m_7654_().m_278653_().m_278676_(table) == before; i++) {
      Thread.sleep(100);
      ForgeGame.ticks(1);
    }
  }

  /**
   * Returns the first non-empty slot, but never goes past the last index; if m_6643_() is 27 and
   * every slot is empty, it returns 26.
   */
  private static int firstFilled(ChestBlockEntity chest) {
    int slot = 0;
    while (slot < chest.m_6643_() - 1 && chest.m_8020_(slot).m_41619_()) slot++;
    return slot;
  }

  @Test
  void skinPackNamesAndTexturesReachTheNpcRenderer() {
    // Skin names come from the skin pack: redcoat is listed and ghost is not.
    assertTrue(NpcSkinRegistry.skinNames().contains("redcoat"));
    assertFalse(NpcSkinRegistry.hasSkin("ghost"));
    WorkerNpcEntity worker = AWCoreEntityTypes.WORKER_NPC.get().m_20615_(level());
    worker.setSkinName("redcoat");
    EntityRenderer<? super WorkerNpcEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(worker);
    // The renderer's texture for a worker named redcoat must be that skin's png in the skin_pack
    // folder.
    assertEquals(new ResourceLocation("ancientwarfare", "textures/entity/npc/skin_pack/redcoat.png"), renderer.m_5478_(worker));
  }

  @Test
  void slashBladeTechniqueHitLandsAndRecordsTheCombo() {
    CombatNpcEntity swordsman = AWCoreEntityTypes.COMBAT_NPC.get().m_20615_(level());
    swordsman.m_6034_(7920, 64, 7000);
    // A fresh ItemSlashBlade stack is held so the technique hit has a blade to record its combo
    // on.
    ItemStack blade = new ItemStack(new ItemSlashBlade(new Item.Properties()));
    swordsman.m_21008_(InteractionHand.MAIN_HAND, blade);
    level().m_7967_(swordsman);
    Entity horse = EntityType.f_20457_.m_20615_(level());
    horse.m_6034_(7921, 64, 7000);
    level().m_7967_(horse);
    float before = ((LivingEntity) horse).m_21223_();
    // The hit must land, lower the target's health and write ComboSeq into the blade's bladeState
    // tag.
    assertTrue(SlashBladeCompat.performTechniqueHit(swordsman, horse, SlashBladeCompat.MOVE_A1, 1.0F, 0));
    assertTrue(((LivingEntity) horse).m_21223_() < before);
    assertTrue(swordsman.m_21205_().m_41783_().m_128469_("bladeState").m_128441_("ComboSeq"));
  }

  @Test
  void territoryOverlayReachesTheClientAndSlowsPredictedBreaking() {
    BlockPos flag = new BlockPos(7950, 64, 7000);
    // Protects a box from 8 blocks below to 8 above the flag on each axis.
    TerritoryProtectionData.get(level()).register(flag, flag.m_7918_(-8, -8, -8), flag.m_7918_(8, 8, 8));
    ServerPlayer server = ForgeGame.player();
    level().m_7731_(new BlockPos(7950, 63, 7004), Blocks.f_50069_.m_49966_(), 3);
    server.m_6034_(7950.5, 64, 7004.5);
    Minecraft mc = Minecraft.m_91087_();
    LocalPlayer client = new LocalPlayer(new ClientLevel(Level.f_46428_), server.m_36316_());
    mc.f_91074_ = client;
    try {
      // Eleven ticks run with the client player installed so the territory overlay can reach the
      // client.
      ForgeGame.ticks(11);
    } finally {
      mc.f_91074_ = null;
    }
    PlayerEvent.BreakSpeed inside = new PlayerEvent.BreakSpeed(client, 2.0F, flag.m_7918_(2, 0, 2));
    MinecraftForge.EVENT_BUS.post(inside);
    // Inside the box the predicted break speed drops from 2.0 to 0.02, a hundredth of it.
    assertEquals(0.02F, inside.getNewSpeed(), 1e-6);
    // Twenty blocks east lies outside the 8-block box, so the speed stays at 2.0.
    PlayerEvent.BreakSpeed outside = new PlayerEvent.BreakSpeed(client, 2.0F, flag.m_7918_(20, 0, 0));
    MinecraftForge.EVENT_BUS.post(outside);
    assertEquals(2.0F, outside.getNewSpeed(), 1e-6);
  }

  @Test
  void withoutIceAndFireTheDragonMixinsFindNoClientRider() {
    ClientLevel client = new ClientLevel(Level.f_46428_);
    Entity horse = EntityType.f_20457_.m_20615_(client);
    horse.m_6034_(7930, 64, 7000);
    client.m_7967_(horse);
    CombatNpcEntity rider = AWCoreEntityTypes.COMBAT_NPC.get().m_20615_(client);
    rider.m_6034_(7930, 64, 7000);
    client.m_7967_(rider);
    rider.m_7998_(horse, true);
    Minecraft mc = Minecraft.m_91087_();
    // The client level is installed only for the posted client tick and then cleared.
    mc.f_91073_ = client;
    try {
      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    } finally {
      mc.f_91073_ = null;
    }
    // With no Ice and Fire the dragon mixins find no client rider, and the rider stays on its
    // mount.
    assertEquals(null, DragonRiderController.clientRider(horse));
    assertEquals(horse, rider.m_20202_());
  }
}
