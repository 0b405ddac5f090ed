/*
 * Runs the research, crafting and building tools through a live Forge game as the shared player:
 * research books and notes, the research, engineering and drafting stations, the structure
 * scanner, the survival structure builder and the hammer. There is no per-test cleanup here, so
 * each test first calls standAt, which rebuilds a 7 by 7 floor at its own x, empties the player's
 * inventory and closes any menu. Actions go through item use, block use and menu button ids on the
 * server. Where a screen matters, onScreen shows the real client screen for a callback and resets
 * the client afterwards. One test replaces the level's recipe list and restores it in a finally
 * block.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.block.*;
import net.lanriren.ancientwarfare.core.client.DraftingStationScreen;
import net.lanriren.ancientwarfare.core.common.engineering.*;
import net.lanriren.ancientwarfare.core.common.hammer.*;
import net.lanriren.ancientwarfare.core.common.npc.*;
import net.lanriren.ancientwarfare.core.common.registry.*;
import net.lanriren.ancientwarfare.core.common.worksite.*;
import net.lanriren.ancientwarfare.core.common.platform.*;
import net.lanriren.ancientwarfare.core.common.structure.*;
import net.lanriren.ancientwarfare.core.forge.init.*;
import net.lanriren.ancientwarfare.core.item.*;
import net.lanriren.ancientwarfare.core.menu.*;
import net.lanriren.ancientwarfare.core.research.*;
import net.lanriren.ancientwarfare.core.structure.*;
import net.lanriren.ancientwarfare.core.tile.*;
import org.junit.jupiter.api.Test;

/** Research, stations, scanner, survival builder, hammer. Region x = 1000..1900. */
class ResearchJobsTest {
  static ServerLevel level() {
    return ForgeGame.level();
  }

  static ServerPlayer me() {
    return ForgeGame.player();
  }

  /**
   * Reads the item in the menu's slot at index; callers use it for books, grid cells and result
   * slots.
   */
  static ItemStack slot(AbstractContainerMenu menu, int index) {
    return menu.m_38853_(index).m_7993_();
  }

  static BlockState at(BlockPos pos) {
    return level().m_8055_(pos);
  }

  /** Stone floor at y=63 under 7x7 blocks at (x, z), air above; the player stands there, empty-handed. */
  static ServerPlayer standAt(int x, int z) {
    // The floor runs from x to x+6 and z to z+6. standAt(1020, 0) floors 1020 to 1026 and puts the
    // player at 1023.5, 3.5, one cell from stations placed at 1023, 64, 2.
    for (int i = x; i < x + 7; i++) {
      for (int k = z; k < z + 7; k++) {
        level().m_7731_(new BlockPos(i, 63, k), Blocks.f_50069_.m_49966_(), 3);
        for (int y = 64; y < 68; y++) level().m_7731_(new BlockPos(i, y, k), Blocks.f_50016_.m_49966_(), 3);
      }
    }
    ServerPlayer player = ForgeGame.player();
    // Any menu other than the base one is closed, so a station menu from an earlier test cannot
    // catch this test's clicks.
    if (player.f_36096_ != player.f_36095_) player.m_6915_();
    player.m_7678_(x + 3.5, 64, z + 3.5, 0.0F, 0.0F);
    // Sneaking is reset in case an earlier test ended while sneaking.
    player.m_20260_(false);
    // The inventory is emptied, so any book or note found in it comes from this test.
    player.m_150109_().m_6211_();
    return player;
  }

  static ItemStack hold(ItemStack stack) {
    // Returns the same stack so callers can watch its count and damage change.
    me().m_21008_(InteractionHand.MAIN_HAND, stack);
    return stack;
  }

  /** Uses the held item on a face of the block at pos. */
  static InteractionResult useOn(BlockPos pos, Direction face) {
    // Uses whatever is held, so callers set it with hold first. The result is returned so a PASS
    // can be asserted.
    ItemStack stack = me().m_21205_();
    return stack.m_41720_().m_6225_(new UseOnContext(me(), InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(pos), face, pos, false)));
  }

  /** Places the block through its item onto the floor below pos. */
  static void place(Block block, BlockPos pos) {
    // Places through the item onto the floor's top face. The assertion fails the test at once if
    // placement was refused.
    hold(new ItemStack(block.m_5456_()));
    useOn(pos.m_7495_(), Direction.UP);
    assertEquals(block, at(pos).m_60734_());
  }

  static void useItem() {
    ItemStack stack = me().m_21205_();
    stack.m_41720_().m_7203_(level(), me(), InteractionHand.MAIN_HAND);
  }

  static void sneakUse() {
    // Sneaking is on for this one use only.
    me().m_20260_(true);
    useItem();
    me().m_20260_(false);
  }

  static InteractionResult click(BlockPos pos) {
    // Runs the block's use action with an UP hit at pos's centre, as a right-click does; stations
    // open their menu this way.
    BlockState state = at(pos);
    return state.m_60734_().m_6227_(state, level(), pos, me(), InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
  }

  /** Puts the stack into a menu slot as a player's click with the stack carried. */
  static void put(AbstractContainerMenu menu, int slot, ItemStack stack) {
    // Slot numbers depend on the menu. The research station keeps the book at 0 and resources from
    // 1. The engineering station has the book at 0, a 3 by 3 grid at 1 to 9 and the result at 10.
    // The drafting station takes materials from 0 and gives the builder at 27.
    menu.m_142503_(stack);
    menu.m_150399_(slot, 0, ClickType.PICKUP, me());
  }

  static String lastMessage() {
    List<?> messages = me().receivedMessages();
    // Returns an empty string when nothing has been received, so a check fails on its value rather
    // than on an empty list.
    return messages.isEmpty() ? "" : me().receivedMessages().get(messages.size() - 1).getString();
  }

  static ItemStack boundBook(String... completed) {
    ItemStack book = new ItemStack(AWCoreItems.RESEARCH_BOOK.get());
    // Each id is written as completed onto a new unbound book, with no check of dependencies.
    for (String id : completed) ResearchBookItem.completeResearch(book, id);
    // The researcher name becomes "Operator", the name the first test sees a book bind to, so the
    // book counts as the player's own.
    book.m_41784_().m_128359_(ResearchBookItem.RESEARCHER_NAME_TAG, "Operator");
    return book;
  }

  /** A saved player template: a column of cobblestone of the given height at (x, 64, z), origin beside it. */
  static void cobbleTemplate(String name, int x, int z, int height) {
    // The column runs from y 64 to 63+height, so height 2 fills y 64 and 65.
    for (int y = 0; y < height; y++) level().m_7731_(new BlockPos(x, 64 + y, z), Blocks.f_50652_.m_49966_(), 3);
    // The corners are the column's two ends and the origin is one block west, at x-1. With height
    // 2 the template holds 2 blocks, the 2 preview cells the drafting test expects.
    PlayerStructureTemplateData.get(level()).capture(level(), name, new BlockPos(x, 64, z),
        new BlockPos(x, 63 + height, z), new BlockPos(x - 1, 64, z));
  }

  /** Shows the menu's screen on a client joined to the operator, for the action to click and type in. */
  static void onScreen(AbstractContainerMenu menu, Consumer<Screen> action) {
    Minecraft client = Minecraft.m_91087_();
    // A LocalPlayer built on a new ClientLevel with the server player's profile becomes the
    // client's player while the screen is open.
    client.f_91074_ = new LocalPlayer(new ClientLevel(Level.f_46428_), me().m_36316_());
    try {
      action.accept(MenuScreens.open(menu, me().m_150109_(), Component.m_237113_("Screen")));
    } finally {
      // The finally block clears the screen and client player even when an assertion inside action
      // fails, so later tests start with neither.
      client.m_91152_(null);
      client.f_91074_ = null;
    }
  }

  /** Left-clicks at (x, y) inside a screen whose panel is width by height. */
  static void clickAt(Screen screen, int width, int height, int x, int y) {
    // The panel is centred, so (x, y) is measured from its top-left corner. For a 400-wide panel
    // on a 1000-wide screen, x 9 lands at (1000 - 400) / 2 + 9 = 309.
    screen.m_6375_((screen.f_96543_ - width) / 2 + x, (screen.f_96544_ - height) / 2 + y, 0);
  }

  static void type(Screen screen, String text) {
    // The 48 presses of key 259 come before any character. The scanner test types the same name
    // twice into one screen and relies on the field then holding only the new text.
    for (int i = 0; i < 48; i++) screen.m_7933_(259, 0, 0);
    for (char c : text.toCharArray()) screen.m_5534_(c, 0);
  }

  static ItemStack builderFor(String template) {
    ItemStack item = new ItemStack(AWCoreBlocks.STRUCTURE_BUILDER_TICKED.get().m_5456_());
    // The builder carries the template name with progress zero on all three counters.
    SurvivalStructureBuilderItem.writeProgress(item, template, 0, 0, 0);
    return item;
  }

  /** Breaks the block as a player with drops, and returns the items dropped around it. */
  static List<ItemStack> breakAndCollect(BlockPos pos) {
    // The block is broken as by the player, with drops. Every item entity within 2 blocks is
    // collected and removed, so a later call sees only fresh drops.
    level().m_46953_(pos, true, me());
    List<ItemStack> drops = new ArrayList<>();
    for (ItemEntity item : level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0))) {
      drops.add(item.m_32055_());
      item.m_146870_();
    }
    return drops;
  }

  @Test
  void researchBookBindsAndOpensTheTree() {
    standAt(1000, 0);
    ItemStack book = hold(new ItemStack(AWCoreItems.RESEARCH_BOOK.get()));
    // The first use on an unbound book binds it to the player, named Operator.
    useItem();
    assertEquals("Operator", ResearchBookItem.getResearcherName(book));
    assertEquals("Research book bound to you.", lastMessage());
    // Once bound, a plain use opens the research menu.
    useItem();
    ResearchBookMenu menu = assertInstanceOf(ResearchBookMenu.class, me().f_36096_);
    assertEquals("Operator", menu.getResearcherName());
    // Completion is added after the menu opened, so the labels drawn below show the tree reads the
    // book when drawn.
    ResearchBookItem.completeResearch(book, "invention");
    List<String> shown = new ArrayList<>();
    // The anonymous GuiGraphics overrides one text-drawing overload to record each string instead
    // of drawing it, returning x; one render then yields every label drawn that way.
    MenuScreens.open(menu, me().m_150109_(), Component.m_237113_("Book")).m_88315_(new GuiGraphics() {
      @Override
      public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        shown.add(text.getString());
        return x;
      }
    }, 0, 0, 0);
    assertTrue(shown.containsAll(List.of("Operator", "Invention", "Status: Completed", "Unlocks:")), shown::toString);
    me().m_6915_();
    // The stored name is changed to another researcher, and a sneak-use binds it back to the
    // player.
    book.m_41784_().m_128359_(ResearchBookItem.RESEARCHER_NAME_TAG, "Someone");
    sneakUse();
    assertEquals("Operator", ResearchBookItem.getResearcherName(book), "sneak-use rebinds instead of opening");
    // The current menu is still the base one, so the sneak-use opened nothing.
    assertEquals(me().f_36095_, me().f_36096_);
  }

  @Test
  void researchStationQueuesConsumesAndCompletesIntoTheBook() {
    standAt(1020, 0);
    BlockPos pos = new BlockPos(1023, 64, 2);
    place(AWCoreBlocks.RESEARCH_STATION.get(), pos);
    click(pos);
    ResearchStationMenu menu = assertInstanceOf(ResearchStationMenu.class, me().f_36096_);
    // A bound book in slot 0 sets the block's HAS_BOOK property.
    put(menu, 0, boundBook());
    assertTrue(at(pos).m_61143_(ResearchStationBlock.HAS_BOOK));
    ResearchGoal invention = ResearchRegistry.get("invention");
    // The station screen's queue button opens the queue screen, whose "+" on the second available goal queues it.
    onScreen(menu, screen -> {
      // The queue button sits at (91, 99) on the 176 by 240 panel. Its click replaces the client
      // screen, which the next click takes from Minecraft's current screen.
      clickAt(screen, 176, 240, 91, 99);
      assertEquals(invention, menu.getLearnableResearch().get(1));
      // The "+" at (369, 61) on the 400 by 240 queue panel belongs to the second learnable goal,
      // which the line before asserts is invention.
      clickAt(Minecraft.m_91087_().f_91080_, 400, 240, 369, 61);
    });
    assertEquals(List.of("invention"), menu.getQueuedResearch());
    ForgeGame.ticks(5);
    // Five ticks with the goal queued but no resources start nothing.
    assertEquals("", menu.getActiveResearchName(), "nothing starts without resources");
    int slot = 1;
    // Each required resource goes into its own slot from 1 up, with five of another item in the
    // next slot.
    for (ItemStack resource : invention.resources()) put(menu, slot++, resource.m_41777_());
    put(menu, slot, new ItemStack(Items.f_42416_, 5));
    ForgeGame.ticks(100);
    assertEquals(invention.translatedName().getString(), menu.getActiveResearchName());
    // After 100 ticks progress is half, within 0.02, so invention takes roughly 200 ticks. The 110
    // further ticks below carry it past that, writing it into the book in slot 0 and leaving no
    // active research.
    assertEquals(0.5f, menu.getProgressRatio(), 0.02f);
    assertTrue(slot(menu, 1).m_41619_(), "resources consumed");
    assertEquals(5, slot(menu, slot).m_41613_(), "other items kept");
    ForgeGame.ticks(110);
    assertTrue(ResearchBookItem.getCompletedResearch(slot(menu, 0)).contains("invention"));
    assertEquals("", menu.getActiveResearchName());
  }

  @Test
  void researchNoteLearnsThenSpeedsUpResearch() {
    ServerPlayer player = standAt(1040, 0);
    ItemStack book = boundBook();
    // The bound book sits in inventory slot 5, not in the hand, and the note still finds it.
    player.m_150109_().m_6836_(5, book);
    ItemStack note = hold(ResearchNoteItem.create("agriculture"));
    // A note for research not yet done teaches it and is used up.
    useItem();
    assertTrue(ResearchBookItem.getCompletedResearch(book).contains("agriculture"));
    assertTrue(note.m_41619_());
    assertTrue(lastMessage().startsWith("Learned"));
    // With fishing as current research, a second note for the already known agriculture adds 50
    // progress to fishing and is used up.
    ResearchBookItem.setCurrentResearch(book, "fishing");
    hold(ResearchNoteItem.create("agriculture"));
    useItem();
    assertEquals(50, ResearchBookItem.getCurrentProgress(book));
    assertTrue(me().m_21205_().m_41619_());
  }

  @Test
  void engineeringStationCraftsOnlyWithResearchAndLoadsRecipesFromData() {
    standAt(1060, 0);
    // At least one recipe loaded from data must require the engineering research.
    assertTrue(EngineeringRecipeRegistry.all().stream().anyMatch(r -> "engineering".equals(r.requiredResearch())));
    BlockPos pos = new BlockPos(1063, 64, 2);
    place(AWCoreBlocks.ENGINEERING_STATION.get(), pos);
    click(pos);
    EngineeringStationMenu menu = assertInstanceOf(EngineeringStationMenu.class, me().f_36096_);
    // The pattern is laid in the grid before any book is present, so the result slot stays empty.
    ironHammerGrid(menu);
    assertTrue(slot(menu, 10).m_41619_(), "locked without research");
    put(menu, 0, boundBook("engineering"));
    // With a book that knows engineering, slot 10 shows the iron hammer. The next-recipe button is
    // then refused because only one recipe matches.
    assertEquals(AWCoreItems.IRON_HAMMER.get(), slot(menu, 10).m_41720_());
    assertFalse(menu.m_6366_(me(), EngineeringStationMenu.NEXT_RECIPE_BUTTON), "one recipe: nothing to cycle");
    // Picking up the result puts the hammer on the cursor and takes one of the two items from each
    // cell.
    menu.m_150399_(10, 0, ClickType.PICKUP, me());
    assertEquals(AWCoreItems.IRON_HAMMER.get(), menu.m_142621_().m_41720_());
    // The cursor is emptied so later pickups start with nothing carried.
    menu.m_142503_(ItemStack.f_41583_);
    assertEquals(1, slot(menu, 1).m_41613_(), "ingredients consumed");
    // One item per cell remains, enough for a second hammer, which shows at once.
    assertEquals(AWCoreItems.IRON_HAMMER.get(), slot(menu, 10).m_41720_(), "next result shown");
    // Quick-moving the result puts it in one of the player's 36 main inventory slots.
    menu.m_150399_(10, 0, ClickType.QUICK_MOVE, me());
    assertTrue(IntStream.range(0, 36).anyMatch(i -> me().m_150109_().m_8020_(i).m_41720_() == AWCoreItems.IRON_HAMMER.get()));
    ironHammerGrid(menu);
    // After the grid is refilled, the book is picked out of slot 0 and dropped from the cursor;
    // the result slot then gives nothing.
    menu.m_150399_(0, 0, ClickType.PICKUP, me());
    menu.m_142503_(ItemStack.f_41583_);
    menu.m_150399_(10, 0, ClickType.PICKUP, me());
    assertTrue(menu.m_142621_().m_41619_(), "taking the book away locks it again");
  }

  /** Iron hammer pattern: III / ISI / .S. with two items a cell. */
  static void ironHammerGrid(AbstractContainerMenu menu) {
    for (int i : new int[] {1, 2, 3, 4, 6}) put(menu, i, new ItemStack(Items.f_42416_, 2));
    put(menu, 5, new ItemStack(Items.f_42398_, 2));
    put(menu, 8, new ItemStack(Items.f_42398_, 2));
  }

  @Test
  void draftingStationTurnsTemplateAndMaterialsIntoABuilder() throws Exception {
    standAt(1080, 0);
    cobbleTemplate("t1_drafted", 1081, 5, 2);
    BlockPos pos = new BlockPos(1083, 64, 2);
    place(AWCoreBlocks.DRAFTING_STATION.get(), pos);
    click(pos);
    DraftingStationMenu menu = assertInstanceOf(DraftingStationMenu.class, me().f_36096_);
    // A second menu is built from the menu's type with the same container id and the player's
    // inventory. It is the copy the screen shows, and the template list and materials are read
    // from it.
    DraftingStationMenu screenMenu = (DraftingStationMenu) menu.m_6772_().m_39985_(menu.f_38840_, me().m_150109_());
    int index = screenMenu.templateNames().indexOf("t1_drafted");
    assertTrue(index >= 0);
    assertTrue(screenMenu.templateNames().contains("StoneHut"), "built-in survival templates listed");
    assertEquals(Items.f_42594_, screenMenu.materials(index).get(0).stack().m_41720_());
    onScreen(screenMenu, screen -> {
      ((DraftingStationScreen) screen).chooseTemplate(index);
      clickAt(screen, 400, 240, 9, 33);
    });
    assertEquals("t1_drafted", menu.selectedTemplate());
    // Nothing has been supplied yet, so both template blocks are still owed.
    assertEquals(2, menu.remainingMaterialCount(index, 0));
    CompletableFuture<DraftingPreviewData> preview = new CompletableFuture<>();
    assertTrue(menu.requestServerPreview(me(), menu.f_38840_, index, 1, preview::complete));
    // Built off the server thread, the preview comes back on a server tick.
    for (int i = 0; i < 100 && !preview.isDone(); i++) {
      Thread.sleep(50);
      ForgeGame.ticks(1);
    }
    assertEquals(2, preview.getNow(null).cells().size());
    // Five of the material go in slot 0. Two are taken for the two-block template, leaving 3, and
    // the builder appears in slot 27 within 40 ticks.
    put(menu, 0, new ItemStack(Items.f_42594_, 5));
    ForgeGame.ticks(40);
    ItemStack builder = slot(menu, 27);
    assertEquals(AWCoreBlocks.STRUCTURE_BUILDER_TICKED.get().m_5456_(), builder.m_41720_());
    assertEquals("t1_drafted", SurvivalStructureBuilderItem.templateName(builder));
    assertEquals(3, slot(menu, 0).m_41613_());
  }

  @Test
  void structureScannerMarksSavesDeletesAndResets() {
    ServerPlayer player = standAt(1100, 0);
    level().m_7731_(new BlockPos(1101, 64, 1), Blocks.f_50652_.m_49966_(), 3);
    BlockPos scannerBlock = new BlockPos(1105, 64, 5);
    place(AWCoreBlocks.STRUCTURE_SCANNER_BLOCK.get(), scannerBlock);
    ItemStack scanner = hold(new ItemStack(AWCoreItems.STRUCTURE_SCANNER.get()));
    // The first two uses set the corners (1101, 64, 1) and (1102, 65, 2). A sneaking use then sets
    // the build origin one block below the first corner.
    useOn(new BlockPos(1101, 64, 1), Direction.UP);
    useOn(new BlockPos(1102, 65, 2), Direction.UP);
    player.m_20260_(true);
    useOn(new BlockPos(1101, 63, 1), Direction.UP);
    player.m_20260_(false);
    assertTrue(lastMessage().startsWith("Build origin set"));
    click(scannerBlock);
    StructureScannerMenu menu = assertInstanceOf(StructureScannerMenu.class, player.f_36096_);
    StructureScannerMenu screenMenu = (StructureScannerMenu) menu.m_6772_().m_39985_(menu.f_38840_, player.m_150109_());
    assertEquals(new BlockPos(1102, 65, 2), screenMenu.secondPos());
    assertEquals(new BlockPos(1101, 63, 1), screenMenu.buildOrigin());
    onScreen(screenMenu, screen -> {
      type(screen, "t1 hut");
      // Save sits at (194, 115) on the 256 by 240 panel. The corners span 2 by 2 by 2, so 8 blocks
      // are reported, and saving removes the scanner's FirstPos tag.
      clickAt(screen, 256, 240, 194, 115);
      assertEquals("Template saved (8 blocks).", lastMessage());
      assertFalse(scanner.m_41783_().m_128441_("FirstPos"));
      var template = PlayerStructureTemplateData.get(level()).template("t1 hut").orElseThrow();
      // Relative to the origin (1101, 63, 1), the cobble block at (1101, 64, 1) is (0, 1, 0).
      assertEquals(new BlockPos(0, 1, 0), template.blocks().get(0).relativePos());
      // The click at (9, 153), the retyped name and the click at (194, 155) delete the template,
      // as the two assertions after show.
      clickAt(screen, 256, 240, 9, 153);
      type(screen, "t1 hut");
      clickAt(screen, 256, 240, 194, 155);
      assertTrue(PlayerStructureTemplateData.get(level()).template("t1 hut").isEmpty());
      assertEquals("Template t1 hut deleted.", lastMessage());
      // A new first corner is set, and the click at (194, 213) resets the scanner, removing
      // FirstPos again.
      useOn(new BlockPos(1101, 64, 1), Direction.UP);
      clickAt(screen, 256, 240, 194, 213);
      assertFalse(scanner.m_41783_().m_128441_("FirstPos"));
    });
  }

  @Test
  void survivalBuilderBuildsATemplateFromHammerWork() {
    ServerPlayer player = standAt(1120, 0);
    // m_146922_ is given 180 before the builder is placed; the column position asserted at the end
    // holds for this setting.
    player.m_146922_(180.0F);
    cobbleTemplate("t1_tower", 1121, 1, 3);
    BlockPos pos = new BlockPos(1123, 64, 4);
    hold(builderFor("t1_tower"));
    useOn(pos.m_7495_(), Direction.UP);
    ItemStack hammer = hold(new ItemStack(AWCoreItems.IRON_HAMMER.get()));
    // The first sneak-use on a new hammer switches it to work mode, as the hammer test shows.
    // Clicking the builder then stores work at a cost of one durability.
    sneakUse();
    click(pos);
    assertEquals(1, hammer.m_41773_(), "the work cost durability");
    ForgeGame.ticks(2);
    // Two ticks later all three blocks stand at x 1124 from y 64 to 66 at z 4, one block east of
    // the builder, since the template's origin lay one block west of its column.
    for (int y = 64; y < 67; y++) assertEquals(Blocks.f_50652_, at(new BlockPos(1124, y, 4)).m_60734_());
  }

  @Test
  void hammerTogglesModeRotatesBlocksAndTogglesTorqueFaces() {
    ServerPlayer player = standAt(1140, 0);
    BlockPos station = new BlockPos(1142, 64, 2);
    place(AWCoreBlocks.RESEARCH_STATION.get(), station);
    BlockPos junction = new BlockPos(1145, 64, 2);
    place(AWCoreBlocks.TORQUE_JUNCTION_LIGHT.get(), junction);
    ItemStack hammer = hold(new ItemStack(AWCoreItems.IRON_HAMMER.get()));
    BlockState before = at(station);
    // The first sneak-use reports work mode. In work mode, a use on an ordinary station is refused
    // with a message and leaves the block unchanged.
    sneakUse();
    assertEquals("Work mode", lastMessage());
    useOn(station, Direction.UP);
    assertEquals("Work mode is not available yet", lastMessage());
    assertEquals(before, at(station), "work mode never rotates");
    player.m_20260_(true);
    // While sneaking, a use on a block that is not a torque block returns PASS. A sneaking use in
    // the air then switches to rotate mode.
    assertEquals(InteractionResult.PASS, useOn(station, Direction.UP), "sneaking on a plain block passes");
    useItem();
    assertEquals("Rotate mode", lastMessage());
    TorqueTransportBlock block = (TorqueTransportBlock) AWCoreBlocks.TORQUE_JUNCTION_LIGHT.get();
    boolean east = block.isConnected(at(junction), Direction.EAST);
    // A sneaking use on the junction's east face flips the connection on that side.
    useOn(junction, Direction.EAST);
    assertEquals(!east, block.isConnected(at(junction), Direction.EAST));
    player.m_20260_(false);
    Direction facing = at(station).m_61143_(HorizontalDirectionalBlock.f_54117_);
    // Without sneaking, a use turns blocks. The station's facing becomes m_122427_ of its old
    // value.
    useOn(station, Direction.UP);
    assertEquals(facing.m_122427_(), at(station).m_61143_(HorizontalDirectionalBlock.f_54117_));
    // The junction starts facing UP, and two more uses bring it to NORTH.
    assertEquals(Direction.UP, at(junction).m_61143_(TorqueTransportBlock.FACING));
    useOn(junction, Direction.UP);
    useOn(junction, Direction.UP);
    BlockState turned = at(junction);
    assertEquals(Direction.NORTH, turned.m_61143_(TorqueTransportBlock.FACING), "torque blocks cycle through all six sides");
    assertTrue(block.isConnected(turned, Direction.SOUTH));
    assertFalse(block.isConnected(turned, Direction.UP), "connections follow the new facing");
    // Damage 4 equals the four rotate-mode changes: the face toggle, the station turn and the two
    // junction turns.
    assertEquals(4, hammer.m_41773_());
  }

  // ---- rules, branches and error paths the jobs rest on ----

  @Test
  void researchStationRefusesWhatCannotBeQueuedOrStarted() {
    standAt(1220, 0);
    BlockPos pos = new BlockPos(1223, 64, 2);
    place(AWCoreBlocks.RESEARCH_STATION.get(), pos);
    click(pos);
    ResearchStationMenu menu = (ResearchStationMenu) me().f_36096_;
    // Button ids are indices into ResearchRegistry.all(), in the order this copy keeps.
    List<ResearchGoal> goals = List.copyOf(ResearchRegistry.all());
    int invention = goals.indexOf(ResearchRegistry.get("invention"));
    // An unbound book is refused, then picked out and dropped from the cursor before a bound one
    // goes in.
    put(menu, 0, new ItemStack(AWCoreItems.RESEARCH_BOOK.get()));
    assertFalse(menu.m_6366_(me(), invention), "an unbound book takes no goals");
    menu.m_150399_(0, 0, ClickType.PICKUP, me());
    menu.m_142503_(ItemStack.f_41583_);
    put(menu, 0, boundBook());
    // A goal whose dependency the book lacks is refused, and invention queued twice stays a single
    // entry.
    assertFalse(menu.m_6366_(me(), goals.indexOf(ResearchRegistry.get("engineering"))), "dependency missing");
    assertTrue(menu.m_6366_(me(), invention));
    assertTrue(menu.m_6366_(me(), invention));
    assertEquals(1, menu.getQueuedResearch().size(), "no duplicate");
    // Id 101 is refused, while 100, pressed below, clears the queue.
    assertFalse(menu.m_6366_(me(), 101));
    List<ItemStack> resources = ResearchRegistry.get("invention").resources();
    // Resources are put in from index 1 onward, skipping the first, so one is short.
    for (int i = 1; i < resources.size(); i++) put(menu, i, resources.get(i).m_41777_());
    ForgeGame.ticks(3);
    assertEquals("", menu.getActiveResearchName(), "a shortfall starts nothing");
    // Nothing is consumed while a resource is short, so slot 1 keeps its count.
    assertEquals(resources.get(1).m_41613_(), slot(menu, 1).m_41613_(), "and consumes nothing");
    assertTrue(menu.m_6366_(me(), 100));
    assertTrue(menu.getQueuedResearch().isEmpty());
    me().m_6915_();
    // Breaking the station drops its contents, the book among them.
    List<ItemStack> drops = breakAndCollect(pos);
    assertTrue(drops.stream().anyMatch(d -> d.m_41720_() == AWCoreItems.RESEARCH_BOOK.get()), "contents drop on break");
  }

  @Test
  void researchNoteRefusesWithoutBookGoalOrActiveResearch() {
    ServerPlayer player = standAt(1240, 0);
    ItemStack note = hold(ResearchNoteItem.create("agriculture"));
    // With no bound book anywhere, the note is refused.
    useItem();
    assertEquals("Hold a bound research book.", lastMessage());
    // The book in slot 5 knows agriculture but has no current research, so the note is refused and
    // stays at 1.
    player.m_150109_().m_6836_(5, boundBook("agriculture"));
    useItem();
    assertEquals("No research is in progress.", lastMessage());
    assertEquals(1, note.m_41613_());
    // A note whose goal id is not registered is refused.
    hold(ResearchNoteItem.create("no_such_goal"));
    useItem();
    assertEquals("This note holds no known research.", lastMessage());
  }

  @Test
  void engineeringStationCyclesMatchingRecipes() {
    standAt(1260, 0);
    // The level's recipe manager is shared, so its engineering recipes and those of
    // RecipeType.f_44107_ are saved here and restored in the finally block.
    var manager = level().m_7465_();
    RecipeType<EngineeringRecipe> type = AWCoreRegistryAccess.recipeType(AWCoreIds.id("engineering"));
    List<Recipe<?>> saved = new ArrayList<>(manager.m_44013_(type));
    saved.addAll(manager.m_44013_(RecipeType.f_44107_));
    EngineeringRecipe hammer = (EngineeringRecipe) manager.m_44043_(AWCoreIds.id("iron_hammer")).orElseThrow();
    List<Recipe<?>> more = new ArrayList<>(saved);
    // Adds a recipe with the iron hammer's ingredients that needs no research and gives 9 of an
    // item, so both recipes match the same grid.
    more.add(new EngineeringRecipe(AWCoreIds.id("t1_anvil"), hammer.ingredients(), false, new ItemStack(Items.f_42416_, 9), null));
    manager.m_44024_(more);
    try {
      BlockPos pos = new BlockPos(1263, 64, 2);
      place(AWCoreBlocks.ENGINEERING_STATION.get(), pos);
      click(pos);
      EngineeringStationMenu menu = (EngineeringStationMenu) me().f_36096_;
      ironHammerGrid(menu);
      // Without a book only the new recipe matches, showing 9 in the result slot.
      assertEquals(9, slot(menu, 10).m_41613_(), "the locked hammer is left out");
      assertFalse(menu.hasMultipleRecipes());
      put(menu, 0, boundBook("engineering"));
      // With engineering both match. The shown one stays chosen until the previous button switches
      // to the hammer.
      assertTrue(menu.hasMultipleRecipes());
      assertEquals(Items.f_42416_, slot(menu, 10).m_41720_(), "the shown recipe stays chosen");
      assertTrue(menu.m_6366_(me(), EngineeringStationMenu.PREVIOUS_RECIPE_BUTTON));
      assertEquals(AWCoreItems.IRON_HAMMER.get(), slot(menu, 10).m_41720_());
      me().m_6915_();
      // Reopening the station shows the hammer again, so the station keeps the choice.
      click(pos);
      menu = (EngineeringStationMenu) me().f_36096_;
      assertEquals(AWCoreItems.IRON_HAMMER.get(), slot(menu, 10).m_41720_(), "the choice is kept by the station");
      // The next arrow at (153, 27) on the 176 by 192 panel switches back.
      onScreen(menu, screen -> clickAt(screen, 176, 192, 153, 27));
      assertEquals(Items.f_42416_, slot(menu, 10).m_41720_(), "the screen's next arrow");
    } finally {
      manager.m_44024_(saved);
    }
  }

  @Test
  void draftingStationKeepsCreditAndStopsOnAnotherTemplate() {
    standAt(1280, 0);
    cobbleTemplate("t1_credit", 1281, 5, 2);
    BlockPos pos = new BlockPos(1283, 64, 2);
    place(AWCoreBlocks.DRAFTING_STATION.get(), pos);
    click(pos);
    DraftingStationMenu menu = (DraftingStationMenu) me().f_36096_;
    int index = menu.templateNames().indexOf("t1_credit");
    // The button id equal to the template index selects it, and id 1000 starts drafting, as the
    // stopped and resumed steps below show.
    menu.m_6366_(me(), index);
    menu.m_6366_(me(), 1000);
    // One of the two needed items is supplied and kept as credit, so one is still owed and no
    // builder is made.
    put(menu, 0, new ItemStack(Items.f_42594_, 1));
    ForgeGame.ticks(20);
    assertTrue(slot(menu, 27).m_41619_(), "one of two supplied: no builder yet");
    assertEquals(1, menu.remainingMaterialCount(index, 0));
    // Selecting another template and then this one again stops drafting, so the item put in slot 1
    // next is not taken.
    menu.m_6366_(me(), index == 0 ? 1 : 0);
    menu.m_6366_(me(), index);
    put(menu, 1, new ItemStack(Items.f_42594_, 1));
    ForgeGame.ticks(20);
    assertEquals(1, slot(menu, 1).m_41613_(), "another template stopped the drafting");
    // Pressing 1000 again resumes drafting. The builder is made and slot 1 emptied, so the earlier
    // credit held and only one more item was taken.
    menu.m_6366_(me(), 1000);
    ForgeGame.ticks(20);
    assertFalse(slot(menu, 27).m_41619_());
    assertTrue(slot(menu, 1).m_41619_(), "the credit counted: only one more taken");
  }

  @Test
  void scannerRefusesIncompleteOversizedOrUnknownTemplates() {
    standAt(1300, 0);
    BlockPos scannerBlock = new BlockPos(1303, 64, 3);
    place(AWCoreBlocks.STRUCTURE_SCANNER_BLOCK.get(), scannerBlock);
    ItemStack scanner = hold(new ItemStack(AWCoreItems.STRUCTURE_SCANNER.get()));
    // Only the first corner is set before saving, so the save is refused.
    useOn(new BlockPos(1301, 63, 1), Direction.UP);
    click(scannerBlock);
    AWCorePlatform.saveStructureScan(scannerBlock, "t1 half");
    assertEquals("Set both corners and the build origin before saving.", lastMessage());
    // The directly written tag moves the second corner 96 blocks east. Counting 1301 to 1397
    // inclusive gives 97 blocks, over the limit.
    scanner.m_41784_().m_128356_("SecondPos", new BlockPos(1301 + 96, 63, 1).m_121878_());
    AWCorePlatform.saveStructureScan(scannerBlock, "t1 wide");
    assertEquals("The selection is too large (97 blocks).", lastMessage());
    // A second corner in range lets the name check run, and a blank name is refused.
    scanner.m_41784_().m_128356_("SecondPos", new BlockPos(1302, 63, 1).m_121878_());
    AWCorePlatform.saveStructureScan(scannerBlock, "  ");
    assertEquals("Invalid template name.", lastMessage());
    // Managing an unknown name with true reports that no such template exists. None of these calls
    // saved a template.
    AWCorePlatform.manageStructureTemplate(scannerBlock, "t1 none", true);
    assertEquals("No template named t1 none.", lastMessage());
    assertTrue(PlayerStructureTemplateData.get(level()).template("t1 half").isEmpty());
  }

  @Test
  void builderNpcsBuildAnAwsTemplateAndRotateModeAddsNoWork() {
    ServerPlayer player = standAt(1320, 0);
    BlockPos pos = new BlockPos(1323, 64, 3);
    // The builder item comes from a built-in AWS template rather than a captured one.
    hold(SurvivalStructureBuilderItem.forAwsTemplate("basic/ground/StoneHut.aws", "StoneHut"));
    useOn(pos.m_7495_(), Direction.UP);
    SurvivalStructureBuilderBlockEntity builder = (SurvivalStructureBuilderBlockEntity) level().m_7702_(pos);
    ItemStack hammer = hold(new ItemStack(AWCoreItems.IRON_HAMMER.get()));
    // A new hammer starts in rotate mode, so clicking the builder adds no work and costs no
    // durability.
    click(pos);
    assertEquals(0, hammer.m_41773_(), "rotate mode adds no work");
    assertTrue(lastMessage().endsWith("0 work stored."));
    // a craftsman (a hammer in its hand) loses sight of the builder block once the wall in front of it stands, so its visits come here
    var craftsman = ForgeGame.worker(pos.m_7918_(0, 0, 2), new ItemStack(AWCoreItems.IRON_HAMMER.get()));
    // Runs up to 300 rounds of worker energy plus 4 ticks, stopping once phase 3 is reached. Phase
    // 3 with no work left is the finished state the reload test also checks.
    for (int i = 0; i < 300 && builder.buildPhase() < 3; i++) {
      builder.addEnergyFromWorker(craftsman);
      ForgeGame.ticks(4);
    }
    assertEquals(3, builder.buildPhase());
    assertFalse(builder.hasWork());
    int built = 0;
    // Counts over a box reaching 6 blocks out from the builder on each side and 4 blocks up.
    for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-6, 0, -6), pos.m_7918_(6, 4, 6))) {
      if (at(p).m_60734_() == Blocks.f_50222_) built++;
    }
    assertTrue(built > 0, "stone bricks of the hut stand");
  }

  @Test
  void builderBrokenMidBuildDropsItsProgressAndResumesWhenPlaced() {
    ServerPlayer player = standAt(1360, 0);
    player.m_146922_(180.0F);
    cobbleTemplate("t1_resume", 1361, 1, 2);
    BlockPos pos = new BlockPos(1363, 64, 4);
    hold(builderFor("t1_resume"));
    useOn(pos.m_7495_(), Direction.UP);
    ItemStack hammer = hold(new ItemStack(AWCoreItems.IRON_HAMMER.get()));
    HammerModeData.setWorkMode(hammer, true);
    // One work-mode use stores work. The broken builder's single drop carries the template name
    // and 8 stored work energy.
    useOn(pos, Direction.UP);
    List<ItemStack> drops = breakAndCollect(pos);
    assertEquals(1, drops.size());
    assertEquals("t1_resume", SurvivalStructureBuilderItem.templateName(drops.get(0)));
    assertEquals(8, SurvivalStructureBuilderItem.storedWorkEnergy(drops.get(0)));
    hold(drops.get(0));
    // Placed at (1363, 64, 6) via the floor below. Two ticks later the column's second block
    // stands at (1364, 65, 6), one block east as before.
    useOn(new BlockPos(1363, 63, 6), Direction.UP);
    ForgeGame.ticks(2);
    assertEquals(Blocks.f_50652_, at(new BlockPos(1364, 65, 6)).m_60734_());
  }

  @Test
  void finishedBuilderStaysFinishedWhenLoadedAgain() {
    standAt(1460, 0);
    BlockPos pos = new BlockPos(1463, 64, 3);
    hold(SurvivalStructureBuilderItem.forAwsTemplate("basic/ground/StoneHut.aws", "StoneHut"));
    useOn(pos.m_7495_(), Direction.UP);
    SurvivalStructureBuilderBlockEntity builder = (SurvivalStructureBuilderBlockEntity) level().m_7702_(pos);
    net.minecraft.nbt.CompoundTag saved = builder.m_187482_();
    // Phase 3 is written into the saved tag and loaded back.
    saved.m_128405_("Phase", 3);
    builder.m_142466_(saved);
    assertEquals(3, builder.buildPhase());
    assertFalse(builder.hasWork());
  }

  @Test
  void draftingStationDraftsABuiltInTemplate() {
    standAt(1380, 0);
    BlockPos pos = new BlockPos(1383, 64, 2);
    place(AWCoreBlocks.DRAFTING_STATION.get(), pos);
    click(pos);
    DraftingStationMenu menu = (DraftingStationMenu) me().f_36096_;
    int index = menu.templateNames().indexOf("StoneHut");
    assertTrue(menu.isBuiltInTemplate(index));
    menu.m_6366_(me(), index);
    // Selected by index, then started with id 1000.
    menu.m_6366_(me(), 1000);
    int slot = 0;
    for (DraftingStationMenu.MaterialSummary material : menu.materials(index)) {
      // Materials go in stacks of at most 64, one slot each; a count of 150 would fill three slots
      // with 64, 64 and 22.
      for (int left = material.count(); left > 0; left -= 64) put(menu, slot++, material.stack().m_255036_(Math.min(64, left)));
    }
    ForgeGame.ticks(20);
    ItemStack builder = slot(menu, 27);
    // The builder names the built-in template with the aws: prefix and its path.
    assertEquals("aws:basic/ground/StoneHut.aws", SurvivalStructureBuilderItem.templateName(builder));
    // Every slot that was filled is empty afterwards.
    for (int i = 0; i < slot; i++) assertTrue(slot(menu, i).m_41619_(), "materials used up");
  }

  @Test
  void engineeringStationAlsoCraftsOrdinaryRecipesWithoutABook() {
    standAt(1400, 0);
    BlockPos pos = new BlockPos(1403, 64, 2);
    place(AWCoreBlocks.ENGINEERING_STATION.get(), pos);
    click(pos);
    EngineeringStationMenu menu = (EngineeringStationMenu) me().f_36096_;
    ItemStack written = new ItemStack(AWCoreItems.WORK_ORDER.get());
    // A work order carrying a tag in cell 1 and a blank one in cell 9 make an ordinary recipe,
    // with no book in slot 0.
    written.m_41784_().m_128359_("t1", "copied");
    put(menu, 1, written);
    put(menu, 9, new ItemStack(AWCoreItems.WORK_ORDER.get()));
    // Picking up the result gives two orders, both with the copied tag, and uses up both inputs.
    menu.m_150399_(10, 0, ClickType.PICKUP, me());
    assertEquals(2, menu.m_142621_().m_41613_());
    assertEquals("copied", menu.m_142621_().m_41783_().m_128461_("t1"));
    assertTrue(slot(menu, 1).m_41619_() && slot(menu, 9).m_41619_());
  }
}
