/*
 * Keeps per-template natural-generation overrides for AWS and AWT files, read from a JSON file
 * under the platform config directory, and answers lookups by template path. initialize prepares
 * the directory and its helper files, then calls reload. reload parses the JSON into two immutable
 * maps and publishes them together as one Snapshot. The aws/awt getters each read the current
 * snapshot once, normalize the given path, and return the stored value or the caller's fallback
 * when the template or the field is absent.
 */
package net.lanriren.ancientwarfare.core.structure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

/**
 * Immutable runtime rules for individual AWS/AWT template files.
 */
public final class AWStructureTemplateOverrides {
    /**
     * Every file this class writes or reads lives under this directory, so initialize must create
     * it before any write.
     */
    private static final Path ROOT = AWCorePlatform.configDirectory()
            .resolve("ancientwarfare-structure-generation");
    private static final Path OVERRIDES = ROOT.resolve("overrides.json");
    private static final String AWS_INDEX = "/assets/ancientwarfare/template_index.txt";
    private static final String AWT_INDEX = "/assets/ancientwarfare/town_template_index.txt";
    /**
     * Starts empty, so every getter returns its fallback until a reload succeeds; volatile makes a
     * snapshot that one thread swaps in visible to lookups on other threads.
     */
    private static volatile Snapshot active = new Snapshot(Map.of(), Map.of());

    /**
     * Holds both sections in one object so a single assignment replaces them together and no
     * lookup mixes aws rules from one load with awt rules from another.
     */
    private record Snapshot(Map<String, Entry> aws, Map<String, Entry> awt) {}

    private AWStructureTemplateOverrides() {}

    /**
     * Each step throws IOException on failure, and the first failure skips every later step,
     * including reload, so the previous snapshot (empty at startup) stays active.
     */
    public static void initialize() {
        try {
            Files.createDirectories(ROOT);
            // Created only when absent, so user edits in overrides.json survive every later call.
            if (Files.notExists(OVERRIDES))
                Files.writeString(OVERRIDES, "{\n  \"aws\": {},\n  \"awt\": {}\n}\n", StandardCharsets.UTF_8);
            // Unlike overrides.json, the READMEs, examples.json and both index copies are
            // rewritten on each call, replacing any edits made to them.
            writeText(ROOT.resolve("README-zh_cn.txt"), chineseInstructions());
            writeText(ROOT.resolve("README-en_us.txt"), englishInstructions());
            writeText(ROOT.resolve("examples.json"), examples());
            // Copies the bundled template lists so users can find the exact paths to use as keys.
            copyResource(AWS_INDEX, ROOT.resolve("aws-template-index.txt"));
            copyResource(AWT_INDEX, ROOT.resolve("awt-template-index.txt"));
            reload();
        } catch (IOException exception) {
            // Only the exception is logged; the caller is not told that preparation failed.
            AncientWarfareCore.LOG.error("Unable to prepare AWS/AWT structure generation configuration at {}",
                    ROOT, exception);
        }
    }

    /**
     * Exposes the location that reload reads.
     */
    public static Path overrideFile() {
        return OVERRIDES;
    }

    /**
     * Returns true only when the whole file parsed and both sections validated; on any error it
     * logs and returns false without touching active. A missing file counts as success and
     * installs an empty snapshot, which removes all overrides.
     */
    public static boolean reload() {
        try {
            // Gson reports malformed JSON with unchecked exceptions, which the RuntimeException
            // branch below catches along with the validation errors thrown here.
            JsonElement rootElement = Files.exists(OVERRIDES)
                    ? JsonParser.parseString(Files.readString(OVERRIDES, StandardCharsets.UTF_8))
                    : new JsonObject();
            if (!rootElement.isJsonObject())
                throw new IllegalArgumentException("The root value must be a JSON object");
            JsonObject root = rootElement.getAsJsonObject();
            Map<String, Entry> aws = readSection(root, "aws");
            Map<String, Entry> awt = readSection(root, "awt");
            // Assigned only after both sections are fully built, so an error in either one leaves
            // the previous rules in force.
            active = new Snapshot(aws, awt);
            AncientWarfareCore.LOG.info("Loaded {} AWS and {} AWT per-template generation overrides from {}",
                    aws.size(), awt.size(), OVERRIDES);
            return true;
        } catch (IOException | RuntimeException exception) {
            AncientWarfareCore.LOG.error(
                    "Unable to reload {}; keeping the last working structure overrides. Fix and save the file to retry", OVERRIDES,
                    exception);
            return false;
        }
    }

    /**
     * Builds the map for one section, keyed by normalized template path; any malformed entry
     * throws IllegalArgumentException and the whole reload fails. A section key that is missing
     * yields an empty map instead of an error.
     */
    private static Map<String, Entry> readSection(JsonObject root, String name) {
        if (!root.has(name))
            return Map.of();
        if (!root.get(name).isJsonObject())
            throw new IllegalArgumentException(name + " must be an object");
        Map<String, Entry> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> value : root.getAsJsonObject(name).entrySet()) {
            if (!value.getValue().isJsonObject())
                throw new IllegalArgumentException(name + "." + value.getKey() + " must be an object");
            JsonObject object = value.getValue().getAsJsonObject();
            // Fields left out of an entry stay null, which the getters read as "not set" and
            // answer with the caller's fallback.
            Boolean enabled = optionalBoolean(object, "enabled");
            Integer weight = optionalInteger(object, "selectionWeight");
            // Negative weights are clamped to zero, so -3 is stored as 0.
            if (weight != null)
                weight = Math.max(0, weight);
            Boolean whitelist = optionalBoolean(object, "biomeWhiteList");
            Set<String> biomes = null;
            // An absent biomes key stays null, meaning "use the fallback". An empty array gives an
            // empty set, which replaces the fallback.
            if (object.has("biomes")) {
                if (!object.get("biomes").isJsonArray())
                    throw new IllegalArgumentException("biomes must be an array");
                biomes = new LinkedHashSet<>();
                for (JsonElement biome : object.getAsJsonArray("biomes")) {
                    if (!biome.isJsonPrimitive() || !biome.getAsJsonPrimitive().isString())
                        throw new IllegalArgumentException("biomes must contain string ids");
                    // Ids are trimmed and lower-cased before validation, so " Minecraft:Plains" is
                    // stored as "minecraft:plains".
                    String normalized = biome.getAsString().trim().toLowerCase(Locale.ROOT);
                    // An id for which ResourceLocation.m_135820_ returns null rejects the whole
                    // file.
                    if (ResourceLocation.m_135820_(normalized) == null)
                        throw new IllegalArgumentException("Invalid biome id: " + normalized);
                    biomes.add(normalized);
                }
                // Turns the collected ids into an immutable set; duplicate ids were already merged
                // by the LinkedHashSet.
                biomes = Set.copyOf(biomes);
            }
            // Keys are normalized the same way lookups are. Two JSON keys that differ only in case
            // or slash direction map to one path, and the later entry overwrites the earlier.
            result.put(normalizePath(value.getKey()), new Entry(enabled, weight, whitelist, biomes));
        }
        // Returns an immutable copy, so a published snapshot cannot be changed by later code.
        return Map.copyOf(result);
    }

    /**
     * Returns null when the key is absent; any value other than a JSON true or false, including
     * the string "true", throws.
     */
    private static Boolean optionalBoolean(JsonObject object, String key) {
        if (!object.has(key))
            return null;
        JsonElement value = object.get(key);
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())
            return value.getAsBoolean();
        throw new IllegalArgumentException(key + " must be true or false");
    }

    /**
     * Accepts any JSON number whose exact value is a whole number within int range.
     */
    private static Integer optionalInteger(JsonObject object, String key) {
        if (!object.has(key))
            return null;
        JsonElement value = object.get(key);
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber())
            return value.getAsBigDecimal().intValueExact();
        throw new IllegalArgumentException(key + " must be an integer");
    }

    /**
     * The four aws getters share one pattern. A missing entry or a null field returns the
     * fallback, so an entry that sets only enabled leaves weight and biomes on their built-in
     * values.
     */
    public static boolean awsEnabled(String path, boolean fallback) {
        Entry entry = active.aws.get(normalizePath(path));
        return entry == null || entry.enabled == null ? fallback : entry.enabled;
    }

    public static int awsWeight(String path, int fallback) {
        Entry entry = active.aws.get(normalizePath(path));
        return entry == null || entry.selectionWeight == null ? fallback : entry.selectionWeight;
    }

    public static boolean awsBiomeWhiteList(String path, boolean fallback) {
        Entry entry = active.aws.get(normalizePath(path));
        return entry == null || entry.biomeWhiteList == null ? fallback : entry.biomeWhiteList;
    }

    public static Set<String> awsBiomes(String path, Set<String> fallback) {
        Entry entry = active.aws.get(normalizePath(path));
        return entry == null || entry.biomes == null ? fallback : entry.biomes;
    }

    /**
     * Takes no fallback and treats "no entry" or "enabled not set" as true; only an explicit false
     * disables an AWT template.
     */
    public static boolean awtEnabled(String path) {
        Entry entry = active.awt.get(normalizePath(path));
        return entry == null || entry.enabled == null || entry.enabled;
    }

    /**
     * Same fallback pattern as the aws getters, applied to the awt map.
     */
    public static int awtWeight(String path, int fallback) {
        Entry entry = active.awt.get(normalizePath(path));
        return entry == null || entry.selectionWeight == null ? fallback : entry.selectionWeight;
    }

    public static boolean awtBiomeWhiteList(String path, boolean fallback) {
        Entry entry = active.awt.get(normalizePath(path));
        return entry == null || entry.biomeWhiteList == null ? fallback : entry.biomeWhiteList;
    }

    public static Set<String> awtBiomes(String path, Set<String> fallback) {
        Entry entry = active.awt.get(normalizePath(path));
        return entry == null || entry.biomes == null ? fallback : entry.biomes;
    }

    /**
     * Makes lookups ignore surrounding spaces, letter case and backslashes: " Towns\\City.AWT"
     * becomes "towns/city.awt". Null maps to the empty string instead of throwing.
     */
    private static String normalizePath(String path) {
        return path == null ? "" : path.trim().replace('\\', '/').toLowerCase(Locale.ROOT);
    }

    /**
     * Reads the resource from the classpath relative to this class, overwrites the target file,
     * and fails with IOException when the resource is not bundled.
     */
    private static void copyResource(String resource, Path target) throws IOException {
        try (InputStream input = AWStructureTemplateOverrides.class.getResourceAsStream(resource)) {
            if (input == null)
                throw new IOException("Missing resource " + resource);
            Files.write(target, input.readAllBytes());
        }
    }

    /**
     * Writes UTF-8 text, creating the file or truncating an existing one.
     */
    private static void writeText(Path target, String contents) throws IOException {
        Files.writeString(target, contents, StandardCharsets.UTF_8);
    }

    /**
     * Sample content written to examples.json on each initialize; it shows one entry per section
     * with all four fields set.
     */
    private static String examples() {
        return "{\n"
                + "  \"aws\": {\n"
                + "    \"MohawkyPack1.12.2V72/normal/AWNationEmpireCoastal/EmpireColonyCityLarge.aws\": {\n"
                + "      \"enabled\": false,\n"
                + "      \"selectionWeight\": 5,\n"
                + "      \"biomeWhiteList\": true,\n"
                + "      \"biomes\": [\"minecraft:plains\", \"minecraft:forest\"]\n"
                + "    }\n"
                + "  },\n"
                + "  \"awt\": {\n"
                + "    \"MohawkyPack1.12.2V72/towns/town_templates/EmpireWalledCity.awt\": {\n"
                + "      \"enabled\": true,\n"
                + "      \"selectionWeight\": 3,\n"
                + "      \"biomeWhiteList\": true,\n"
                + "      \"biomes\": [\"minecraft:plains\"]\n"
                + "    }\n"
                + "  }\n"
                + "}\n";
    }

    /**
     * Chinese user guide written to README-zh_cn.txt; it covers the same fields and lookup
     * behaviour as the English guide.
     */
    private static String chineseInstructions() {
        return "============================================================\n"
                + "古代战争2 重制版：AWS/AWT 自然生成配置说明\n"
                + "============================================================\n\n"
                + "本目录用于控制哪些古代战争建筑会自然生成、生成频率、权重和生物群系。\n"
                + "修改原配置文件并保存即可自动生效，无须替换文件、执行 /reload 或重启。\n"
                + "JSON 保存约0.75秒后校验并刷新；错误时保留上一份有效规则，修正后再次保存即可。\n"
                + "更新只影响后续生成选择，不删除已有建筑，不取消已经开始的施工。\n\n"
                + "一、两个配置层\n\n"
                + "1. config/ancientwarfare-structures.toml\n"
                + "   用于调整整体规则：\n"
                + "   - 是否允许 AWS 独立建筑自然生成；\n"
                + "   - 是否允许大型水上/岛屿 AWS 自然生成；\n"
                + "   - AWS 候选区域大小和建筑间距；\n"
                + "   - 是否允许 AWT 城镇自然生成；\n"
                + "   - AWT 候选区域大小、出生点保护距离和城镇间距。\n\n"
                + "   candidateRegionSizeChunks 越小，候选点越密，建筑越常见。\n"
                + "   AWS 默认12，即每个12×12区块区域最多选择一个候选区块。\n"
                + "   AWT 默认96，即每个96×96区块区域最多选择一个候选区块。\n"
                + "   候选点仍需通过地形、生物群系、模板尺寸和间距检查，因此不是每次都能生成。\n\n"
                + "2. overrides.json\n"
                + "   用于单独修改某一张 AWS 或 AWT 模板。默认文件是空的：\n\n"
                + "   {\n"
                + "     \"aws\": {},\n"
                + "     \"awt\": {}\n"
                + "   }\n\n"
                + "   可从 examples.json 复制示例，再把路径替换成索引中的真实路径。\n"
                + "   aws-template-index.txt 列出全部 AWS；awt-template-index.txt 列出全部 AWT。\n\n"
                + "二、每个模板支持的字段\n\n"
                + "enabled\n"
                + "  true：允许自然生成。\n"
                + "  false：禁止自然生成。\n"
                + "  它不会删除创造物品栏里的模板，也不会禁止命令或玩家手动放置。\n\n"
                + "selectionWeight\n"
                + "  同一地点有多张合格模板时的相对权重，不是百分比。\n"
                + "  例如三张表权重为10、5、1，则它们每次被选中的相对机会约为10:5:1。\n"
                + "  设为0相当于不参与自然生成。建议用 enabled=false 表达禁用，意思更清楚。\n\n"
                + "biomeWhiteList\n"
                + "  true：biomes 是允许生成的生物群系列表。\n"
                + "  false：biomes 是禁止生成的生物群系列表，其他生物群系允许。\n\n"
                + "biomes\n"
                + "  生物群系ID数组，例如：\n"
                + "  [\"minecraft:plains\", \"minecraft:forest\"]\n\n"
                + "  模组也会进行保守的同类生物群系兼容。例如旧模板写平原时，部分带有\n"
                + "  Forge平原标签的模组生物群系也可能匹配。\n\n"
                + "字段可以只写需要修改的部分。例如只禁用一座建筑：\n\n"
                + "{\n"
                + "  \"aws\": {\n"
                + "    \"从aws-template-index.txt复制的完整路径.aws\": {\n"
                + "      \"enabled\": false\n"
                + "    }\n"
                + "  },\n"
                + "  \"awt\": {}\n"
                + "}\n\n"
                + "三、AWS 与 AWT 的区别\n\n"
                + "AWS 是单座建筑模板，也可能是水上建筑或岛屿。\n"
                + "AWT 是城镇布局模板，里面会引用许多 AWS 作为城墙、房屋和装饰。\n"
                + "禁止某张 AWS 自然生成，只会阻止它作为独立野外建筑被抽中；如果某张 AWT\n"
                + "明确引用这张 AWS，它仍可能作为城镇组成部分出现。要修改整座城镇的选择，\n"
                + "请在 awt 区域修改对应 AWT。\n\n"
                + "四、重要注意事项\n\n"
                + "- 配置只影响尚未生成的新区域，不会删除或改变世界中已有建筑。\n"
                + "- overrides.json 必须使用UTF-8、英文双引号和英文逗号；标准JSON不支持注释。\n"
                + "- 模板路径虽忽略大小写和斜杠方向，但建议直接从索引完整复制。\n"
                + "- 不需要也不建议导出约140MB的全部AWS建筑正文；索引和轻量覆盖足以调整生成。\n"
                + "- JSON写错时保留上一份有效覆盖，并在 logs/latest.log 记录错误；修正后再次保存即可。\n"
                + "- 删除 overrides.json 会恢复内置规则，已开始的施工仍继续完成。\n"
                + "- examples.json 每次启动会恢复成示例；不要直接修改它，实际配置只写 overrides.json。\n"
                + "- 提高生成密度会增加新区块生成时的计算和磁盘压力，服务器请逐步调整。\n"
                + "- AWS支持无人区域的新区块预生成。candidateIntervalTicks控制候选处理间隔，默认20 tick。\n"
                + "- 预生成工具完成地形后，AWS队列可能仍在施工；可用 /awworldgen status 查询。\n"
                + "- 待处理候选和已尝试记录随存档保存。已有预生成区域不会批量补扫，AWT仍由玩家触发。\n";
    }

    /**
     * English user guide written to README-en_us.txt on each initialize.
     */
    private static String englishInstructions() {
        return "============================================================\n"
                + "Ancient Warfare 2 Remastered: AWS/AWT Generation Settings\n"
                + "============================================================\n\n"
                + "Edit the existing files and save to apply changes automatically. No /reload or restart is needed.\n"
                + "JSON saves are debounced for about 0.75 seconds. Invalid saves retain the last working rules;\n"
                + "fix the file and save again. Changes affect future selection, not existing or active construction.\n\n"
                + "config/ancientwarfare-structures.toml controls global AWS and AWT generation density,\n"
                + "spawn protection and minimum distances. A smaller candidateRegionSizeChunks creates denser\n"
                + "candidate sites. Terrain, biome, world build height and distance checks can still reject a candidate.\n"
                + "AWS new-chunk generation supports remote pregeneration without players. candidateIntervalTicks\n"
                + "limits queued attempts (default 20 ticks). Use /awworldgen status to check pending candidates.\n"
                + "A pregenerator finishing terrain does not mean the AWS queue has drained. Pending/attempted\n"
                + "candidates survive world saves. Existing areas are not bulk rescanned; AWT remains player-triggered.\n\n"
                + "overrides.json controls individual templates. Copy paths from aws-template-index.txt or\n"
                + "awt-template-index.txt. See examples.json for the complete format.\n\n"
                + "Supported fields:\n"
                + "enabled: true allows and false prevents natural selection. Manual/command placement remains available.\n"
                + "selectionWeight: relative selection weight, not a percentage. Zero removes it from selection.\n"
                + "biomeWhiteList: true makes biomes an allow-list; false makes it a deny-list.\n"
                + "biomes: an array of biome ids such as [\"minecraft:plains\", \"minecraft:forest\"].\n\n"
                + "AWS files are individual buildings. AWT files are town layouts which reference many AWS buildings.\n"
                + "Disabling an AWS as a standalone natural structure does not remove it from a town that explicitly\n"
                + "references it. Configure the corresponding AWT to control selection of the complete town.\n\n"
                + "Changes affect only newly generated terrain. Existing structures are not changed or removed.\n"
                + "Use UTF-8 and valid JSON; comments and trailing commas are not supported. If parsing fails,\n"
                + "the last working overrides remain active and the error is written to logs/latest.log.\n"
                + "Delete overrides.json to restore built-in rules. Active construction still completes.\n"
                + "examples.json is refreshed on startup; edit overrides.json instead.\n";
    }

    /**
     * One template's rules as they were parsed. Each field is null when its key was absent, and
     * biomes, when present, is an immutable set of lower-cased ids.
     */
    private record Entry(Boolean enabled, Integer selectionWeight, Boolean biomeWhiteList, Set<String> biomes) {}
}
