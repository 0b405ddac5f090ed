/*
 * Builds an editable server data pack of chest loot tables under the config directory. Each time
 * server data packs are discovered, `initialize` recreates the folders and rewrites `pack.mcmeta`
 * in `overrides`. It copies every built-in table listed in the catalog into `defaults`, replacing
 * old copies, and writes a table index and two README files. Only the `overrides` folder is then
 * registered as a pack at the top position, so only JSON files placed there replace the built-in
 * tables. An I/O failure is logged and the pack is still registered with whatever files exist.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

/**
 * Runtime-generated server data pack for built-in chest loot tables.
 * <p>
 * Original built-in references are exported to config on every startup. Players copy only the
 * JSON files they wish to edit into the overrides directory; unedited tables always defer back to
 * the current built-in tables when the mod is updated.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NeoForgeLootTableOverridePack {
    /**
     * Id under which the generated pack is offered to the pack repository.
     */
    private static final String PACK_ID = "ancientwarfare_loot_overrides";
    /**
     * The catalog is read from the `assets` tree, while the tables themselves are read from
     * `data`. Both paths start with a slash, so `getResourceAsStream` resolves them from the
     * classpath root.
     */
    private static final String CATALOG = "/assets/ancientwarfare/loot_tables/chest_table_catalog.txt";
    private static final String TABLE_ROOT = "/data/ancientwarfare/loot_tables/chests/";
    /**
     * Resolved once, when the class is initialized, from the loader's config directory.
     */
    private static final Path ROOT = FMLPaths.CONFIGDIR.get().resolve("ancientwarfare-loot-tables");
    /**
     * Mirrors the data-pack layout but is never registered as a pack. Edits made here have no
     * effect, and the next export overwrites them.
     */
    private static final Path DEFAULTS = ROOT.resolve("defaults/data/ancientwarfare/loot_tables/chests");
    private static final Path OVERRIDES = ROOT.resolve("overrides");

    private NeoForgeLootTableOverridePack() {
    }

    public static void initialize() {
        try {
            // `createDirectories` succeeds when the folders already exist, so repeated runs are
            // harmless.
            Files.createDirectories(DEFAULTS);
            // Creates the empty target folder that users copy tables into.
            Files.createDirectories(OVERRIDES.resolve("data/ancientwarfare/loot_tables/chests"));
            // Rewritten on every call, so any user edits to `pack.mcmeta` are replaced.
            Files.writeString(OVERRIDES.resolve("pack.mcmeta"),
                    "{\n  \"pack\": {\n    \"pack_format\": 15,\n    \"description\": \"Ancient Warfare editable structure loot overrides\"\n  }\n}\n",
                    StandardCharsets.UTF_8);
            // A missing catalog throws from here. The README files below are then skipped, but
            // `pack.mcmeta` has already been written.
            exportDefaults();
            Files.writeString(ROOT.resolve("README-zh_cn.txt"), chineseInstructions(), StandardCharsets.UTF_8);
            Files.writeString(ROOT.resolve("README-en_us.txt"), englishInstructions(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // Errors are not rethrown, so `addPackFinder` still registers the overrides pack
            // afterwards.
            AncientWarfareCore.LOG.error("Unable to prepare editable loot tables at {}", ROOT, exception);
        }
    }

    @SubscribeEvent
    public static void addPackFinder(AddPackFindersEvent event) {
        // The event also fires for client resource packs; only server data gets the overrides.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        // Runs again on every server-data discovery, so `defaults` always reflects the tables in
        // the current jar.
        initialize();
        event.addRepositorySource(output -> {
            // The resource factory serves files straight from `OVERRIDES`, so edited JSON is read
            // from disk without copying.
            Pack pack = Pack.m_245429_(
                    PACK_ID,
                    Component.m_237113_("Ancient Warfare Loot Overrides"),
                    true,
                    id -> new PathPackResources(id, OVERRIDES, true),
                    PackType.SERVER_DATA,
                    Pack.Position.TOP,
                    PackSource.f_10527_);
            // A null result is skipped rather than passed to the repository output.
            if (pack != null) {
                output.accept(pack);
            }
        });
    }

    /**
     * For each catalog name `n`, copies `TABLE_ROOT + n + ".json"` to `DEFAULTS/n.json`. A name
     * with no bundled file is only warned about, and the loop continues.
     */
    private static void exportDefaults() throws IOException {
        List<String> names = readCatalog();
        for (String name : names) {
            try (InputStream input = NeoForgeLootTableOverridePack.class.getResourceAsStream(TABLE_ROOT + name + ".json")) {
                if (input != null) {
                    Files.copy(input, DEFAULTS.resolve(name + ".json"), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    AncientWarfareCore.LOG.warn("Missing built-in loot table listed in catalog: {}", name);
                }
            }
        }
        // Lists every catalog name, including ones that had no bundled file, each followed by the
        // platform line separator. For example, names `a` and `b` give "a", separator, "b",
        // separator.
        Files.writeString(ROOT.resolve("table-index.txt"), String.join(System.lineSeparator(), names) + System.lineSeparator(),
                StandardCharsets.UTF_8);
    }

    /**
     * Returns names in catalog order, with duplicates kept. A missing catalog becomes an
     * IOException for the caller.
     */
    private static List<String> readCatalog() throws IOException {
        try (InputStream input = NeoForgeLootTableOverridePack.class.getResourceAsStream(CATALOG)) {
            if (input == null) {
                throw new IOException("Missing loot table catalog " + CATALOG);
            }
            List<String> names = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Trimming and the checks below mean "  dungeon " yields "dungeon", while
                    // blank lines and lines like "  # note" are skipped.
                    String name = line.trim();
                    if (!name.isEmpty() && !name.startsWith("#")) {
                        names.add(name);
                    }
                }
            }
            return names;
        }
    }

    /**
     * Chinese-language text for `README-zh_cn.txt`, regenerated on every `initialize`.
     */
    private static String chineseInstructions() {
        return "古代战争2 重制版 - 建筑战利品配置说明（NeoForge 1.20.1）\n\n"
                + "1. 简单调整：编辑 config/ancientwarfare-loot.toml。\n"
                + "   globalRollMultiplier 控制整张表抽取次数；globalItemCountMultiplier 控制抽中物品数量。\n"
                + "   disabledTables 可关闭指定表，tableRollMultipliers 可单独调整某张表。\n\n"
                + "2. 完整调整：defaults 是每次启动重新导出的参考副本，请勿直接修改。\n"
                + "   把需要修改的 JSON 按原目录复制到 overrides/data/ancientwarfare/loot_tables/chests/，\n"
                + "   然后编辑 overrides 中的副本。不需要复制全部文件。\n\n"
                + "3. JSON 使用标准 Minecraft 战利品表格式，可修改奖池 rolls、物品 name、weight、\n"
                + "   set_count 数量、附魔和 NBT。完整表名见 table-index.txt。\n\n"
                + "4. 游戏或服务器启动时 overrides 会自动作为最高优先级数据包加载。\n"
                + "   游戏中修改 JSON 后执行 /reload；修改 TOML 后建议重启。\n"
                + "   已经生成过内容的箱子不会自动重抽，请用新生成结构或未打开的箱子测试。\n\n"
                + "5. 恢复默认值：删除 overrides 中对应 JSON 后重启或执行 /reload。\n"
                + "   多人游戏以服务器 config 为准，客户端文件不会覆盖服务器设置。\n";
    }

    /**
     * English text for `README-en_us.txt`, overwritten on every `initialize` like the Chinese
     * file.
     */
    private static String englishInstructions() {
        return "Ancient Warfare 2 Remastered - Structure Loot Configuration (NeoForge 1.20.1)\n\n"
                + "1. For simple tuning, edit config/ancientwarfare-loot.toml.\n"
                + "   globalRollMultiplier changes complete table executions; globalItemCountMultiplier changes stack counts.\n"
                + "   disabledTables disables named tables and tableRollMultipliers tunes individual tables.\n\n"
                + "2. For complete control, treat defaults as read-only reference copies exported on every startup.\n"
                + "   Copy only the JSON files you need into overrides/data/ancientwarfare/loot_tables/chests/\n"
                + "   with the same relative names, then edit the override copies.\n\n"
                + "3. Files use standard Minecraft loot-table JSON. You can edit pool rolls, item names, weights,\n"
                + "   set_count ranges, enchantments and NBT. See table-index.txt for all supported table names.\n\n"
                + "4. The overrides directory is automatically loaded as a highest-priority server data pack on startup.\n"
                + "   Run /reload after editing JSON while the game is running. Restart after editing TOML.\n"
                + "   Containers that already generated their contents are not rerolled; test with unopened containers.\n\n"
                + "5. To restore a built-in table, delete its override and restart or run /reload.\n"
                + "   Multiplayer settings are server-authoritative.\n";
    }
}
