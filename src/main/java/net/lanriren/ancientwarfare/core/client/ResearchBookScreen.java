/*
 * Every query re-derives its data from the menu's research book through completedGoals, so the
 * list, the details and hit-testing always agree with the current book. Widget and text drawing in
 * the background pass take panel-local coordinates and add the f_97735_/f_97736_ origin
 * themselves. The label pass draws without that origin. Selection, scroll position and the held
 * row are the only state the screen keeps, and all three are indexes into the completed list.
 */
package net.lanriren.ancientwarfare.core.client;

import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeRegistry;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.ResearchBookItem;
import net.lanriren.ancientwarfare.core.menu.ResearchBookMenu;
import net.lanriren.ancientwarfare.core.research.ResearchGoal;
import net.lanriren.ancientwarfare.core.research.ResearchRegistry;

/**
 * Two-panel GUI: the left panel lists the completed research, the right panel shows the
 * selected entry's name, status, dependencies, resource grid and unlocked engineering recipes.
 * The screen is read-only apart from selecting and scrolling the list.
 */
public class ResearchBookScreen extends AbstractContainerScreen<ResearchBookMenu>
{
	private static final ResourceLocation BACKGROUND = new ResourceLocation("ancientwarfare", "textures/gui/guibackgroundlarge.png");
	private static final ResourceLocation WIDGETS = new ResourceLocation("ancientwarfare", "textures/gui/guibuttons1.png");
	private static final int TEXT_COLOR = 0xFFFFFF;
	private static final int LEFT_PANEL_X = 0;
	private static final int RIGHT_PANEL_X = 200;
	private static final int PANEL_Y = 40;
	private static final int PANEL_WIDTH = 200;
	private static final int PANEL_HEIGHT = 200;

	/**
	 * Index into the whole completed list, not into the visible rows; drawing clamps it when the
	 * list shrinks.
	 */
	private int selectedIndex = 0;
	/**
	 * Index of the first of the at most 13 visible rows.
	 */
	private int scrollOffset = 0;
	/**
	 * Absolute index of the row under a held left click, or -1 when none; it only changes the
	 * row's texture.
	 */
	private int pressedButton = -1;

	public ResearchBookScreen(ResearchBookMenu menu, Inventory playerInventory, Component title)
	{
		super(menu, playerInventory, title);
		// A width of 400 fits the two 200-pixel panels side by side.
		this.f_97726_ = 400;
		this.f_97727_ = 240;
		this.f_97728_ = 8;
		this.f_97729_ = 8;
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
	{
		drawBackground(graphics);
		drawPanelSeparator(graphics);
		drawResearchList(graphics);
		drawDetails(graphics);
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY)
	{
		graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.research.status.completed"), 8, 12, TEXT_COLOR, false);
		String researcherName = this.f_97732_.getResearcherName();
		graphics.m_280614_(this.f_96547_, researcherName.isEmpty() ? Component.m_237115_("guistrings.research.no_researcher") : Component.m_237113_(researcherName), 220, 12, TEXT_COLOR, false);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
	{
		// The call before super draws underneath the screen contents and the call after draws on
		// top of them.
		m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		m_280072_(graphics, mouseX, mouseY);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button)
	{
		if(button == 0)
		{
			// Converts to the panel-local coordinates that getGoalButtonAt shares with
			// drawResearchList.
			int localX = (int) mouseX - this.f_97735_;
			int localY = (int) mouseY - this.f_97736_;
			int listIndex = getGoalButtonAt(localX, localY);
			if(listIndex >= 0)
			{
				selectedIndex = listIndex;
				pressedButton = listIndex;
				playClick();
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}
	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta)
	{
		int localX = (int) mouseX - this.f_97735_;
		int localY = (int) mouseY - this.f_97736_;
		if(inside(localX, localY, LEFT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT))
		{
			List<ResearchGoal> goals = completedGoals();
			// With 13 visible rows, 20 goals give a maxOffset of 7; 13 or fewer give 0, so the
			// wheel falls through to the superclass.
			int maxOffset = Math.max(0, goals.size() - 13);
			if(maxOffset > 0 && delta != 0)
			{
				// Positive delta lowers the offset by one row per event, whatever the delta's
				// size.
				scrollOffset = (int) Math.max(0, Math.min(maxOffset, scrollOffset - Math.signum(delta)));
				selectedIndex = Math.max(0, Math.min(selectedIndex, goals.size() - 1));
				return true;
			}
		}
		return super.m_6050_(mouseX, mouseY, delta);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button)
	{
		// Clears the pressed highlight on any release, even one outside the list.
		pressedButton = -1;
		return super.m_6348_(mouseX, mouseY, button);
	}

	private void drawBackground(GuiGraphics graphics)
	{
		drawNineSlice(graphics, BACKGROUND, 0, 0, this.f_97726_, this.f_97727_, 0, 0, 256, 240);
	}

	private void drawPanelSeparator(GuiGraphics graphics)
	{
		graphics.m_280509_(this.f_97735_, this.f_97736_ + PANEL_Y - 2, this.f_97735_ + this.f_97726_, this.f_97736_ + PANEL_Y, 0xFF000000);
		graphics.m_280509_(this.f_97735_ + RIGHT_PANEL_X - 1, this.f_97736_ + PANEL_Y, this.f_97735_ + RIGHT_PANEL_X + 1, this.f_97736_ + this.f_97727_, 0xFF000000);
	}

	private void drawResearchList(GuiGraphics graphics)
	{
		List<ResearchGoal> goals = completedGoals();
		if(goals.isEmpty())
		{
			drawTexturedButton(graphics, LEFT_PANEL_X + 8, PANEL_Y + 8, 160, 12, Component.m_237115_("guistrings.research.no_completed"), false);
			return;
		}
		// Clamping here keeps the selection valid after the book loses entries.
		selectedIndex = Math.max(0, Math.min(selectedIndex, goals.size() - 1));
		// With 10 goals and offset 3 this shows 7 rows, goals 3 to 9; rows are 12 high on a
		// 14-pixel pitch.
		int visible = Math.min(goals.size() - scrollOffset, 13);
		for(int i = 0; i < visible; i++)
		{
			ResearchGoal goal = goals.get(i + scrollOffset);
			int y = PANEL_Y + 8 + i * 14;
			boolean selected = i + scrollOffset == selectedIndex;
			drawTexturedButton(graphics, LEFT_PANEL_X + 8, y, 160, 12, goal.translatedName(), selected || pressedButton == i + scrollOffset);
		}
	}

	private void drawDetails(GuiGraphics graphics)
	{
		List<ResearchGoal> goals = completedGoals();
		if(goals.isEmpty())
		{
			drawTexturedButton(graphics, RIGHT_PANEL_X + 8, PANEL_Y + 8, 160, 12, Component.m_237115_("guistrings.research.no_completed"), false);
			return;
		}
		// Clamped again because this can run with a selection that drawResearchList has not yet
		// corrected.
		ResearchGoal goal = goals.get(Math.max(0, Math.min(selectedIndex, goals.size() - 1)));
		ItemStack book = this.f_97732_.getResearchBook();
		boolean completed = ResearchBookItem.getCompletedResearch(book).contains(goal.id());
		boolean queued = ResearchBookItem.getQueuedResearch(book).contains(goal.id());
		String current = ResearchBookItem.getCurrentResearch(book);
		boolean currentGoal = goal.id().equals(current);

		int x = RIGHT_PANEL_X + 8;
		int y = PANEL_Y + 8;
		drawTexturedButton(graphics, x, y, 160, 12, goal.translatedName(), true);

		y += 24;
		// The checks run in priority order: completed beats in progress, which beats queued;
		// otherwise canResearch on the completed set picks available or locked.
		String statusKey = completed ? "completed" : currentGoal ? "in_progress" : queued ? "queued" : goal.canResearch(ResearchBookItem.getCompletedResearch(book)) ? "available" : "locked";
		graphics.m_280614_(this.f_96547_, Component.m_237110_("guistrings.research.status", Component.m_237115_("guistrings.research.status." + statusKey)), this.f_97735_ + x, this.f_97736_ + y, TEXT_COLOR, false);

		y += 14;
		if(currentGoal)
		{
			// Shows the book's current progress against the goal's time, and only for the goal
			// being researched.
			graphics.m_280614_(this.f_96547_, Component.m_237110_("guistrings.research.progress_value", ResearchBookItem.getCurrentProgress(book), goal.time()), this.f_97735_ + x, this.f_97736_ + y, TEXT_COLOR, false);
			y += 14;
		}
		if(!goal.dependencies().isEmpty())
		{
			graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.research.requires_header"), this.f_97735_ + x, this.f_97736_ + y, TEXT_COLOR, false);
			y += 12;
			for(String dep : goal.dependencies())
			{
				ResearchGoal dependency = ResearchRegistry.get(dep);
				// Dependencies not found in ResearchRegistry are shown by their raw id.
				graphics.m_280614_(this.f_96547_, dependency == null ? Component.m_237113_(dep) : dependency.translatedName(), this.f_97735_ + x + 8, this.f_97736_ + y, TEXT_COLOR, false);
				y += 12;
			}
		}

		graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.research.resources_header"), this.f_97735_ + x, this.f_97736_ + y, TEXT_COLOR, false);
		y += 14;
		List<ItemStack> resources = goal.resources();
		// At most 9 resources, laid out three per row in 18-pixel cells.
		for(int i = 0; i < resources.size() && i < 9; i++)
		{
			int slotX = x + (i % 3) * 18;
			int slotY = y + (i / 3) * 18;
			drawDecorativeSlot(graphics, slotX, slotY);
			graphics.m_280480_(resources.get(i), this.f_97735_ + slotX, this.f_97736_ + slotY);
			graphics.m_280370_(this.f_96547_, resources.get(i), this.f_97735_ + slotX, this.f_97736_ + slotY);
		}
		// Advances by whole rows rounded up plus a 10-pixel gap: 4 resources give (4 + 2) / 3 = 2
		// rows, so y grows by 46; no resources still add 10.
		y += ((Math.min(resources.size(), 9) + 2) / 3) * 18 + 10;
		drawUnlocks(graphics, goal, x, y);
	}

	private void drawUnlocks(GuiGraphics graphics, ResearchGoal goal, int x, int y)
	{
		List<EngineeringRecipe> unlocks = unlocksForResearch(goal.id());
		// Nothing is drawn when there are no unlocks or when the resources and dependencies have
		// pushed y past 188.
		if(unlocks.isEmpty() || y > 188)
		{
			return;
		}
		graphics.m_280614_(this.f_96547_, Component.m_237115_("guistrings.research.unlocks"), this.f_97735_ + x, this.f_97736_ + y, TEXT_COLOR, false);
		y += 14;
		// Up to 8 results in a 4-column grid, so two rows; 11 unlocks show 8 icons and a "more"
		// line counting 3.
		int max = Math.min(unlocks.size(), 8);
		for(int i = 0; i < max; i++)
		{
			ItemStack result = unlocks.get(i).result();
			int slotX = x + (i % 4) * 18;
			int slotY = y + (i / 4) * 18;
			drawDecorativeSlot(graphics, slotX, slotY);
			graphics.m_280480_(result, this.f_97735_ + slotX, this.f_97736_ + slotY);
			graphics.m_280370_(this.f_96547_, result, this.f_97735_ + slotX, this.f_97736_ + slotY);
		}
		if(unlocks.size() > max)
		{
			graphics.m_280614_(this.f_96547_, Component.m_237110_("guistrings.research.more", unlocks.size() - max), this.f_97735_ + x + 78, this.f_97736_ + y + 22, TEXT_COLOR, false);
		}
	}

	private List<EngineeringRecipe> unlocksForResearch(String researchId)
	{
		if(this.f_96541_ != null && this.f_96541_.f_91073_ != null)
		{
			// With a loaded f_91073_ the recipes come from its recipe lookup filtered by
			// requiredResearch; otherwise EngineeringRecipeRegistry answers the same question.
			return this.f_96541_.f_91073_.m_7465_().m_44013_(AWCoreRegistryAccess.<RecipeType<EngineeringRecipe>>recipeType(AWCoreIds.id("engineering"))).stream()
					.filter(recipe -> researchId.equals(recipe.requiredResearch()))
					.toList();
		}
		return EngineeringRecipeRegistry.recipesForResearch(researchId);
	}

	private int getGoalButtonAt(int x, int y)
	{
		List<ResearchGoal> goals = completedGoals();
		// Repeats the row geometry of drawResearchList, so a click in the 2-pixel gap between
		// rows, or past the last row, returns -1.
		for(int i = 0; i < goals.size() - scrollOffset && i < 13; i++)
		{
			if(inside(x, y, LEFT_PANEL_X + 8, PANEL_Y + 8 + i * 14, 160, 12))
			{
				return i + scrollOffset;
			}
		}
		return -1;
	}

	private List<ResearchGoal> completedGoals()
	{
		ItemStack book = this.f_97732_.getResearchBook();
		// An empty book yields an empty list, which the draw methods show as a single placeholder
		// row.
		if(book.m_41619_())
		{
			return List.of();
		}
		Set<String> completed = ResearchBookItem.getCompletedResearch(book);
		// Order follows ResearchRegistry.all(), so indexes stay stable while the registry and the
		// book are unchanged.
		return ResearchRegistry.all().stream().filter(goal -> completed.contains(goal.id())).toList();
	}

	private boolean inside(int x, int y, int left, int top, int width, int height)
	{
		// Half-open bounds: left and top edges count as inside, the right and bottom edges do not.
		return x >= left && y >= top && x < left + width && y < top + height;
	}

	private void playClick()
	{
		this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
	}

	private void drawTexturedButton(GuiGraphics graphics, int x, int y, int width, int height, Component label, boolean pressed)
	{
		// The unpressed texture is at v 40 and the pressed one at v 80.
		drawNineSlice(graphics, WIDGETS, x, y, width, height, 0, pressed ? 80 : 40, 256, 40);
		int textWidth = this.f_96547_.m_92852_(label);
		// Centers the text; integer division rounds odd leftovers toward the top left, and (height
		// - 8) / 2 centers an 8-pixel band vertically.
		graphics.m_280614_(this.f_96547_, label, this.f_97735_ + x + (width - textWidth) / 2, this.f_97736_ + y + (height - 8) / 2, TEXT_COLOR, false);
	}

	private void drawDecorativeSlot(GuiGraphics graphics, int x, int y)
	{
		// The 18-pixel frame is drawn one pixel up and left so it surrounds the 16-pixel item
		// drawn at (x, y).
		graphics.m_280218_(WIDGETS, this.f_97735_ + x - 1, this.f_97736_ + y - 1, 152, 120, 18, 18);
	}

	private void drawNineSlice(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int u, int v, int texWidth, int texHeight)
	{
		// Four quadrants: the top and left halves come from the texture region's start and the
		// bottom and right halves from its far edges, so all four corners of the region survive
		// stretching or shrinking. For width 160 and texWidth 256 the right half is 80 wide, taken
		// from u + 176; an odd width 13 splits into 6 and 7.
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		graphics.m_280218_(texture, this.f_97735_ + x, this.f_97736_ + y, u, v, halfWidth, halfHeight);
		graphics.m_280218_(texture, this.f_97735_ + x + halfWidth, this.f_97736_ + y, u + texWidth - (width - halfWidth), v, width - halfWidth, halfHeight);
		graphics.m_280218_(texture, this.f_97735_ + x, this.f_97736_ + y + halfHeight, u, v + texHeight - (height - halfHeight), halfWidth, height - halfHeight);
		graphics.m_280218_(texture, this.f_97735_ + x + halfWidth, this.f_97736_ + y + halfHeight, u + texWidth - (width - halfWidth), v + texHeight - (height - halfHeight), width - halfWidth, height - halfHeight);
	}
}
