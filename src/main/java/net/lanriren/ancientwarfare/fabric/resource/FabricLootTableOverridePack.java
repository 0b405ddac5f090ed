package net.lanriren.ancientwarfare.fabric.resource;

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
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

public final class FabricLootTableOverridePack {
    public static final String PACK_ID = "ancientwarfare_loot_overrides";
    private static final String CATALOG = "/assets/ancientwarfare/loot_tables/chest_table_catalog.txt";
    private static final String TABLE_ROOT = "/data/ancientwarfare/loot_tables/chests/";

    private static Path root;
    private static Path overrideRoot;

    private FabricLootTableOverridePack() {
    }

    public static void initialize() {
        root = AWCorePlatform.configDirectory().resolve("ancientwarfare-loot-tables");
        overrideRoot = root.resolve("overrides");
        try {
            Path defaults = root.resolve("defaults/data/ancientwarfare/loot_tables/chests");
            Files.createDirectories(defaults);
            Files.createDirectories(overrideRoot.resolve("data/ancientwarfare/loot_tables/chests"));
            Files.writeString(overrideRoot.resolve("pack.mcmeta"), """
                    {
                      "pack": {
                        "pack_format": 15,
                        "description": "Ancient Warfare editable structure loot overrides"
                      }
                    }
                    """, StandardCharsets.UTF_8);
            List<String> names = readCatalog();
            for (String name : names) {
                try (InputStream input = FabricLootTableOverridePack.class.getResourceAsStream(TABLE_ROOT + name + ".json")) {
                    if (input != null) {
                        Files.copy(input, defaults.resolve(name + ".json"), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Files.writeString(root.resolve("table-index.txt"), String.join(System.lineSeparator(), names) + System.lineSeparator(), StandardCharsets.UTF_8);
            writeReadme(root.resolve("README-zh_cn.txt"), chineseReadme());
            writeReadme(root.resolve("README-en_us.txt"), englishReadme());
            AncientWarfareCore.LOG.info("Prepared {} editable Ancient Warfare loot-table references at {}", names.size(), root);
        } catch (IOException exception) {
            AncientWarfareCore.LOG.error("Unable to prepare Fabric loot-table overrides at {}", root, exception);
        }
    }

    public static RepositorySource repositorySource() {
        if (overrideRoot == null) {
            initialize();
        }
        return output -> {
            Pack pack = Pack.m_245429_(PACK_ID, Component.m_237113_("Ancient Warfare Loot Overrides"),
                    true, id -> new PathPackResources(id, overrideRoot, true),
                    PackType.SERVER_DATA, Pack.Position.TOP, PackSource.f_10527_);
            if (pack != null) {
                output.accept(pack);
            }
        };
    }

    private static List<String> readCatalog() throws IOException {
        try (InputStream input = FabricLootTableOverridePack.class.getResourceAsStream(CATALOG)) {
            if (input == null) {
                throw new IOException("Missing loot table catalog " + CATALOG);
            }
            List<String> names = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String name = line.trim();
                    if (!name.isEmpty() && !name.startsWith("#")) {
                        names.add(name);
                    }
                }
            }
            return names;
        }
    }

    private static void writeReadme(Path file, String text) throws IOException {
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    private static String chineseReadme() {
        return """
                古代战争2：重制版（Fabric）建筑战利品配置说明
                ============================================================
                
                这个目录用于修改 AWS/AWT 建筑里的箱子、篮子、棺材等容器的战利品。
                
                目录说明：
                - defaults/data/ancientwarfare/loot_tables/chests：123 张内置表的参考副本。
                  模组启动时会重新导出，请不要直接修改这里的文件。
                - overrides/data/ancientwarfare/loot_tables/chests：真正生效的覆盖目录。
                  只需从 defaults 复制你想修改的 JSON，并保持相同文件名和目录。
                - table-index.txt：全部可覆盖表的名称。
                
                使用步骤：
                1. 关闭游戏或服务器。
                2. 从 defaults 复制目标 JSON 到 overrides 的对应位置。
                3. 修改 overrides 中的物品、weight、rolls、数量或附魔函数。
                4. 重启游戏/服务器即可自动加载；游戏中修改后也可执行 /reload。
                5. 用新生成的建筑或从未打开过的箱子测试。已经生成过物品的箱子不会重抽。
                6. 想恢复默认表时，删除 overrides 中对应 JSON，再重启或 /reload。
                
                常用字段：
                - pools：奖池列表。
                - rolls：该奖池抽取次数。
                - entries：候选物品或子战利品表。
                - weight：相对权重，并非直接百分比。
                - minecraft:set_count：设置抽中物品的数量范围。
                
                Fabric 的简单倍率配置在 config/ancientwarfare-fabric.properties：
                - loot.globalRollMultiplier：整张表的执行倍率，会影响组数和种类。
                - loot.globalItemCountMultiplier：抽中后每组物品的数量倍率。
                - loot.disabledTables：逗号分隔的完整资源 ID，例如 ancientwarfare:chests/empire。
                - loot.tableRollMultipliers：单表倍率，例如 ancientwarfare:chests/empire=2.0。
                - loot.fillUnconfiguredStructureContainers：是否为旧模板里的未配置空容器自动匹配战利品。
                
                注意：JSON 必须使用英文标点并保持语法正确。错误表会在 latest.log 中报告。
                """;
    }

    private static String englishReadme() {
        return """
                Ancient Warfare 2: Remastered (Fabric) - Structure Loot Configuration
                =====================================================================
                
                This directory controls loot generated in AWS/AWT chests, baskets, coffins and other containers.
                
                - defaults/data/ancientwarfare/loot_tables/chests contains reference copies of all 123 built-in tables.
                  They are exported again on startup, so do not edit them directly.
                - overrides/data/ancientwarfare/loot_tables/chests contains the files that actually override the mod.
                  Copy only the JSON files you want to change and preserve their paths and names.
                - table-index.txt lists every table that can be overridden.
                
                Workflow:
                1. Stop the game or server.
                2. Copy a table from defaults to the matching location under overrides.
                3. Edit entries, weights, rolls, counts or loot functions in the override copy.
                4. Restart to load it automatically, or use /reload after editing while the world is open.
                5. Test with a newly generated structure or a container that has never generated its contents.
                6. Delete the override and reload/restart to restore the built-in table.
                
                Simple multipliers are in config/ancientwarfare-fabric.properties. JSON must use valid standard
                Minecraft 1.20.1 loot-table syntax; parsing errors are reported in latest.log.
                """;
    }
}
