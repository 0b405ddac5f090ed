package net.lanriren.ancientwarfare.core.forge;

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
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ForgeLootTableOverridePack
{
	private static final String PACK_ID = "ancientwarfare_loot_overrides";
	private static final String CATALOG_RESOURCE = "/assets/ancientwarfare/loot_tables/chest_table_catalog.txt";
	private static final String TABLE_RESOURCE_ROOT = "/data/ancientwarfare/loot_tables/chests/";
	private static final Path ROOT = FMLPaths.CONFIGDIR.get().resolve("ancientwarfare-loot-tables");
	private static final Path DEFAULT_TABLES = ROOT.resolve("defaults/data/ancientwarfare/loot_tables/chests");
	private static final Path OVERRIDE_ROOT = ROOT.resolve("overrides");
	private static volatile ForgeLootOverrideSnapshot activeSnapshot = ForgeLootOverrideSnapshot.empty();

	private ForgeLootTableOverridePack() {}

	public static void initialize()
	{
		try
		{
			Files.createDirectories(DEFAULT_TABLES);
			Files.createDirectories(OVERRIDE_ROOT.resolve("data/ancientwarfare/loot_tables/chests"));
			writeText(OVERRIDE_ROOT.resolve("pack.mcmeta"), "{\n  \"pack\": {\n    \"pack_format\": 15,\n    \"description\": \"Ancient Warfare editable structure loot overrides\"\n  }\n}\n", false);
			writeText(ROOT.resolve("README-zh_cn.txt"), chineseInstructions(), true);
			writeText(ROOT.resolve("README-en_us.txt"), englishInstructions(), true);
			exportDefaults();
		}
		catch(IOException exception)
		{
			AncientWarfareCore.LOG.error("Unable to prepare editable Ancient Warfare loot tables at {}", ROOT, exception);
		}
	}

	@SubscribeEvent
	public static void addPackFinder(AddPackFindersEvent event)
	{
		if(event.getPackType() != PackType.SERVER_DATA) return;
		initialize();
		try
		{
			activeSnapshot = ForgeLootOverrideSnapshot.read(OVERRIDE_ROOT);
		}
		catch(IOException | RuntimeException exception)
		{
			// A malformed override must not remove the last valid resources or prevent the game from starting.
			AncientWarfareCore.LOG.error("Unable to load loot override files; retaining the last working override snapshot", exception);
		}
		event.addRepositorySource(output -> {
			Pack pack = Pack.m_245429_(PACK_ID, Component.m_237113_("Ancient Warfare Loot Overrides"), true, id -> activeSnapshot.packResources(id), PackType.SERVER_DATA, Pack.Position.TOP, PackSource.f_10527_);
			if(pack != null) output.accept(pack);
			else AncientWarfareCore.LOG.error("Unable to read Ancient Warfare loot override pack metadata at {}", OVERRIDE_ROOT);
		});
	}

	static ForgeLootOverrideSnapshot activeSnapshot()
	{
		return activeSnapshot;
	}

	static void useSnapshot(ForgeLootOverrideSnapshot snapshot)
	{
		activeSnapshot = snapshot;
	}

	private static void exportDefaults() throws IOException
	{
		List<String> names = readCatalog();
		for(String name : names)
		{
			try(InputStream input = ForgeLootTableOverridePack.class.getResourceAsStream(TABLE_RESOURCE_ROOT + name + ".json"))
			{
				if(input == null)
				{
					AncientWarfareCore.LOG.warn("Built-in loot table listed in catalog is missing: {}", name);
					continue;
				}
				Files.copy(input, DEFAULT_TABLES.resolve(name + ".json"), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		writeText(ROOT.resolve("table-index.txt"), String.join(System.lineSeparator(), names) + System.lineSeparator(), true);
		AncientWarfareCore.LOG.info("Prepared {} editable Ancient Warfare loot-table references at {}", names.size(), ROOT);
	}

	private static List<String> readCatalog() throws IOException
	{
		try(InputStream input = ForgeLootTableOverridePack.class.getResourceAsStream(CATALOG_RESOURCE))
		{
			if(input == null) throw new IOException("Missing loot table catalog resource " + CATALOG_RESOURCE);
			List<String> names = new ArrayList<>();
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8)))
			{
				String line;
				while((line = reader.readLine()) != null)
				{
					String name = line.trim();
					if(!name.isEmpty() && !name.startsWith("#")) names.add(name);
				}
			}
			return names;
		}
	}

	private static void writeText(Path path, String contents, boolean replace) throws IOException
	{
		Files.createDirectories(path.getParent());
		if(replace || Files.notExists(path))
			Files.writeString(path, contents, StandardCharsets.UTF_8);
	}

	private static String chineseInstructions()
	{
		return """
			============================================================
			古代战争2 重制版：建筑战利品配置详细说明
			适用于 Minecraft 1.20.1 / Ancient Warfare Remastered
			============================================================

			一、这套配置能修改什么？
			------------------------------------------------------------
			这套配置专门管理古代战争建筑中的箱子、战利品篮、骨灰瓮、棺材等容器。

			你可以进行两种程度的修改：

			1. 简单修改（推荐普通玩家使用）
			   使用 ancientwarfare-loot.toml 调整：
			   - 所有建筑战利品整体变多或变少；
			   - 每组物品的数量整体变多或变少；
			   - 完全关闭某一张战利品表；
			   - 单独提高或降低某个阵营、某类建筑的奖励；
			   - 是否避免同一个箱子刷出重复研究笔记；
			   - 是否允许冰与火、拔刀剑的额外对接奖励。

			2. 完整修改（适合整合包作者和服务器管理员）
			   使用 overrides 目录中的标准 Minecraft 战利品表 JSON 修改：
			   - 增加或删除物品；
			   - 修改物品权重和出现概率；
			   - 修改数量范围；
			   - 修改奖池抽取次数；
			   - 增加附魔、药水、钱币材质、研究笔记等特殊数据；
			   - 完全重写某个阵营或建筑类型的战利品。


			二、文件和目录在哪里？
			------------------------------------------------------------
			首次使用带有此功能的版本启动游戏或服务器后，会生成：

			config/
			├─ ancientwarfare-loot.toml
			└─ ancientwarfare-loot-tables/
			   ├─ README-zh_cn.txt          当前中文说明
			   ├─ README-en_us.txt          英文说明
			   ├─ table-index.txt           全部可覆盖战利品表名称
			   ├─ defaults/
			   │  └─ data/ancientwarfare/loot_tables/chests/
			   │     └─ 123 张内置战利品表参考副本
			   └─ overrides/
			      ├─ pack.mcmeta
			      └─ data/ancientwarfare/loot_tables/chests/
			         └─ 玩家实际启用的覆盖表

			defaults 是“参考目录”。模组每次启动时都会重新导出内置版本，
			所以不要直接修改 defaults 中的文件，否则下次启动会被覆盖。

			overrides 是“实际修改目录”。只有放进这里的 JSON 才会覆盖模组内置表。
			不需要把123张表全部复制过去，只复制你确实想修改的表即可。


			三、简单配置 ancientwarfare-loot.toml
			------------------------------------------------------------
			直接修改原 TOML 文件并保存，Forge 会自动应用，无须重启或替换模组。
			TOML 通常位于游戏目录的 config/ancientwarfare-loot.toml。

			1. globalRollMultiplier

			   控制一只容器要完整执行战利品表多少次。

			   例子：
			   globalRollMultiplier = 1.0   保持原版数量
			   globalRollMultiplier = 2.0   每只箱子的整张表执行次数翻倍
			   globalRollMultiplier = 0.5   大约一半的执行次数，结果按箱子种子稳定决定
			   globalRollMultiplier = 0.0   关闭所有随机建筑战利品

			   注意：它不是简单把每组物品数量乘倍数，而是让整张表多抽或少抽。
			   因此提高它通常会增加物品“种类”和“组数”。

			2. globalItemCountMultiplier

			   控制已经抽中的每一组物品数量。

			   例子：
			   globalItemCountMultiplier = 1.0   保持原数量
			   globalItemCountMultiplier = 2.0   例如原本3个铁锭变成6个
			   globalItemCountMultiplier = 0.5   例如原本3个物品可能变成1或2个
			   globalItemCountMultiplier = 0.0   抽取过程仍进行，但最终物品数量变为0

			   小数使用稳定的概率取整。例如1个物品乘0.5后，不会永远取成1，
			   而是约有一半机会保留1个。相同结构种子的结果保持稳定。

			   此选项只影响随机生成的战利品，不会放大建筑模板中写死的装饰物或固定物品。

			3. preventDuplicateResearchNotes

			   true：同一只容器会尽量避免生成内容相同的研究笔记。
			   false：完全按照战利品表抽取，允许重复研究笔记。

			   默认值为 true，保持重制版当前行为。

			4. enableIceAndFireBonusLoot

			   true：安装冰与火模组时，允许古代战争建筑额外生成冰与火奖励。
			   false：只生成古代战争自身战利品，不生成这部分额外奖励。

			   如果没有安装冰与火，此项不会产生任何效果。

			5. enableSlashBladeBonusLoot

			   true：安装拔刀剑时，允许建筑箱额外生成对接奖励。
			   false：关闭这部分额外奖励。

			   如果没有安装拔刀剑，此项不会产生任何效果。

			6. fillUnconfiguredStructureContainers

			   true（默认）：自然生成的 AWS/AWT 建筑中，如果一个容器既没有可用战利品表，
			   最终也没有任何有效固定物品，模组会根据建筑用途、附近工作方块和阵营为它
			   自动选择合适的表。例如帝国磨坊优先使用 village_mill，铁匠铺使用
			   village_blacksmith，矿场使用 village_mine，找不到用途时再使用阵营表。

			   false：保留这些未完成的旧模板空箱，不为它们自动补充战利品。

			   此功能只处理自然生成的建筑和 AWT 城镇组成建筑。玩家使用模板手动建造的
			   生存建筑不会因此凭空获得战利品。旧模板已有专属表或有效固定物品时也不会覆盖。

			7. disabledTables

			   用于完全关闭指定表。必须填写完整资源ID，并使用英文半角引号。

			   示例：
			   disabledTables = [
			     "ancientwarfare:chests/empire",
			     "ancientwarfare:chests/dwarf"
			   ]

			   上例会让 empire 和 dwarf 两张表不再产生随机物品。
			   可用名称请查看 table-index.txt。

			8. tableRollMultipliers

			   单独设置某张表的完整执行倍率。格式必须是“资源ID=倍率”。

			   示例：
			   tableRollMultipliers = [
			     "ancientwarfare:chests/empire=2.0",
			     "ancientwarfare:chests/dwarf=0.5",
			     "ancientwarfare:chests/castle_treasury_high_value=0.25"
			   ]

			   最终倍率 = globalRollMultiplier × 对应单表倍率。

			   例如全局倍率为1.5，empire单表倍率为2.0，
			   empire最终按3.0倍完整执行次数计算。

			   如果同一张表重复填写，程序使用列表中最先匹配到的一项。


			四、如何完整修改某一张战利品表？
			------------------------------------------------------------
			以下以 empire.json 为例：

			1. 找到参考文件：
			   defaults/data/ancientwarfare/loot_tables/chests/empire.json

			2. 将它复制到：
			   overrides/data/ancientwarfare/loot_tables/chests/empire.json

			3. 只编辑 overrides 中的 empire.json。

			4. 保存后：
			   - 已经进入世界：约0.75秒后自动校验并重载数据资源，完成结果写入日志；
			   - 尚未启动服务器：正常启动即可；
			   - TOML 也会在保存后自动应用，无须执行 /reload 或重启。

			5. 必须新生成建筑或打开尚未生成物品的箱子进行测试。
			   已经打开并生成过内容的箱子不会因为配置更新自动重抽。

			想恢复内置版本时，只需删除 overrides 中对应的 JSON，运行中的世界会自动重载。
			defaults 中的参考文件不需要删除。


			五、战利品表 JSON 最基础的结构
			------------------------------------------------------------
			一个简单例子：

			{
			  "type": "minecraft:chest",
			  "pools": [
			    {
			      "name": "main",
			      "rolls": 3,
			      "entries": [
			        {
			          "type": "minecraft:item",
			          "name": "minecraft:iron_ingot",
			          "weight": 10,
			          "functions": [
			            {
			              "function": "minecraft:set_count",
			              "count": {
			                "type": "minecraft:uniform",
			                "min": 1,
			                "max": 4
			              }
			            }
			          ]
			        },
			        {
			          "type": "minecraft:item",
			          "name": "minecraft:diamond",
			          "weight": 1
			        },
			        {
			          "type": "minecraft:empty",
			          "weight": 5
			        }
			      ]
			    }
			  ]
			}

			字段说明：

			type
			  顶层通常使用 minecraft:chest。

			pools
			  奖池列表。一张表可以有多个奖池，每个奖池分别抽取。

			rolls
			  这个奖池抽几次。3表示抽3次。
			  也可以写成随机范围：

			  "rolls": {
			    "type": "minecraft:uniform",
			    "min": 3,
			    "max": 5
			  }

			entries
			  这个奖池中所有候选结果。

			weight
			  相对权重，不是直接百分比。
			  如果铁锭权重10、钻石权重1、空结果权重5，总权重为16：
			  - 铁锭约为10/16；
			  - 钻石约为1/16；
			  - 空结果约为5/16。

			minecraft:empty
			  表示这一次抽取什么也不给，可用于降低总体奖励概率。

			functions / minecraft:set_count
			  设置抽中后物品数量。uniform 表示在 min 和 max 之间随机。


			六、常见修改示例
			------------------------------------------------------------
			1. 增加一种物品

			   在 entries 数组中加入：

			   {
			     "type": "minecraft:item",
			     "name": "minecraft:emerald",
			     "weight": 3,
			     "functions": [
			       {
			         "function": "minecraft:set_count",
			         "count": {
			           "type": "minecraft:uniform",
			           "min": 1,
			           "max": 3
			         }
			       }
			     ]
			   }

			   注意前后条目之间必须有英文逗号。

			2. 让某件物品更常见

			   将它的 weight 从2改成10。
			   权重只表示它相对于同一奖池其他条目的比例。

			3. 让一组物品变多

			   修改 set_count 中的 min 和 max，例如从1～3改成4～10。

			4. 让整个奖池抽更多次

			   修改奖池的 rolls，例如从3改成6。
			   这和 TOML 的 tableRollMultipliers 类似，但只影响这张 JSON 中的这个奖池。

			5. 引用另一张战利品表

			   {
			     "type": "minecraft:loot_table",
			     "name": "ancientwarfare:chests/research_note",
			     "weight": 2
			   }

			   这样抽中时会继续从 research_note 表中生成物品。

			6. 随机附魔物品

			   {
			     "type": "minecraft:item",
			     "name": "minecraft:iron_sword",
			     "weight": 3,
			     "functions": [
			       {
			         "function": "minecraft:enchant_with_levels",
			         "levels": {
			           "type": "minecraft:uniform",
			           "min": 10,
			           "max": 25
			         }
			       }
			     ]
			   }

			7. 古代战争钱币

			   铜币：
			   {
			     "type": "minecraft:item",
			     "name": "ancientwarfare:coin",
			     "weight": 10,
			     "functions": [
			       {
			         "function": "minecraft:set_nbt",
			         "tag": "{metal:\"copper\"}"
			       }
			     ]
			   }

			   metal 可使用 copper、silver、gold；不要翻译这些英文值。

			8. 研究笔记

			   {
			     "type": "minecraft:item",
			     "name": "ancientwarfare:research_note",
			     "weight": 5,
			     "functions": [
			       {
			         "function": "minecraft:set_nbt",
			         "tag": "{researchName:\"engineering\"}"
			       }
			     ]
			   }

			   researchName 必须是模组中实际存在的研究ID。
			   可直接参考 defaults 中的 research_note.json，不建议凭空猜测名称。

			9. 药水

			   {
			     "type": "minecraft:item",
			     "name": "minecraft:potion",
			     "weight": 3,
			     "functions": [
			       {
			         "function": "minecraft:set_nbt",
			         "tag": "{Potion:\"minecraft:healing\"}"
			       }
			     ]
			   }

			   可参考 potion_beneficial.json 和 potion_harmful.json。


			七、表名大致如何分类？
			------------------------------------------------------------
			table-index.txt 中列出了全部123张表。常见命名包括：

			empire、dwarf、norska、vyncan 等
			  各阵营或种族的通用战利品。

			castle_treasury_low_value / medium_value / high_value
			  城堡宝库的低、中、高价值奖励。

			castle_armoury_*
			  城堡军械库，按装备材质分类。

			castle_pantry_*
			  城堡食品储藏室。

			village_*
			  村庄职业、农场、矿场、图书馆等专用表。

			gravestone_*
			  坟墓或墓地容器。

			potion_beneficial / potion_harmful
			  正面与负面药水子表。

			enchanted_book、research_note
			  附魔书和研究笔记子表。

			ammo_*
			  各类攻城武器弹药。

			如果不知道某座建筑使用哪张表，可以先查看箱子生成后的日志，
			或搜索 AWS 模板中的 lootTableName。


			八、普通 lootLevel 箱与专属表的区别
			------------------------------------------------------------
			部分旧建筑使用 lootLevel，而不是 ancientwarfare:chests/... 专属表：

			lootLevel 0：不生成随机物品；模板为空时就是空箱。
			lootLevel 1：完整抽取一次 minecraft:chests/simple_dungeon。
			lootLevel 2：完整抽取两次 minecraft:chests/simple_dungeon。
			lootLevel 3：完整抽取三次 minecraft:chests/simple_dungeon。

			TOML 的全局抽取倍率也会影响这些箱子。

			如果要覆盖它们使用的原版简单地牢表，需要制作完整数据包并覆盖
			data/minecraft/loot_tables/chests/simple_dungeon.json。
			本目录默认只导出古代战争自己的123张表，不会导出所有原版表。


			九、多人服务器如何使用？
			------------------------------------------------------------
			- 所有战利品配置由服务端决定。
			- 只需要修改服务器的 config 目录。
			- 普通玩家客户端不需要复制 TOML 或 overrides。
			- 修改原 JSON 或 TOML 并保存，即可自动生效，无须手动 /reload 或重启。
			- JSON 错误时保留上一份有效资源；修正后再次保存即可重试。
			- 战利品更新会重载完整数据资源，大型整合包可能短暂增加负载。
			- 如果服务器同时有世界数据包，优先级更高的数据包可能再次覆盖这些表。


			十、常见错误与排查方法
			------------------------------------------------------------
			1. 修改后完全没变化
			   - 是否误改了 defaults，而不是 overrides？
			   - 文件路径和文件名是否与 defaults 完全一致？
			   - logs/latest.log 是否记录了成功应用？是否有 JSON 校验错误？
			   - 测试箱是否早已打开并生成过物品？请重新生成建筑测试。

			2. 整张表不出物品
			   - JSON 可能存在语法错误；
			   - 物品ID可能不存在；
			   - disabledTables 中可能禁用了它；
			   - 全局或单表倍率可能设置成0；
			   - 箱子本身可能是 lootLevel 0 的设计空箱。

			3. JSON 常见语法错误
			   - 使用了中文逗号、中文引号或中文冒号；
			   - 最后一个数组条目后仍有多余逗号；
			   - 少了右方括号 ] 或右花括号 }；
			   - 把说明文字直接写进 JSON。标准 JSON 不支持注释；
			   - 物品ID没有命名空间，例如只写 iron_ingot，应写 minecraft:iron_ingot。

			4. 去哪里看错误？
			   查看游戏或服务器目录：
			   logs/latest.log

			   搜索关键词：
			   loot table
			   Couldn't parse
			   Unknown item
			   Parsing error
			   ancientwarfare

			5. 保存后报告 JSON 错误
			   自动加载前会校验文件，错误时保留上一份有效资源。
			   根据日志修正刚修改的 JSON，再保存即可；也可删除该覆盖表恢复内置版本。


			十一、重要注意事项
			------------------------------------------------------------
			- 永远不要直接修改模组 JAR 中的 JSON。
			- 永远不要把 defaults 当成实际配置目录。
			- 修改前建议备份 overrides。
			- JSON 文件必须保存为 UTF-8。
			- 旧箱子不会自动刷新；用新生成的结构或尚未开启的战利品箱测试。
			- 权重不是百分比，必须结合同一奖池的总权重计算。
			- globalRollMultiplier 增加“抽取组数”，globalItemCountMultiplier 增加“每组数量”。
			- 外部模组奖励是额外奖励，可用 TOML 独立关闭。
			- 如果多个数据包覆盖同一路径，最终结果由数据包优先级决定。
			""";
	}

	private static String englishInstructions()
	{
		return """
			============================================================
			Ancient Warfare 2 Remastered: Structure Loot Configuration
			Minecraft 1.20.1
			============================================================

			1. What can be configured?
			------------------------------------------------------------
			These settings control loot generated in Ancient Warfare structure chests,
			loot baskets, urns, coffins and other supported containers.

			There are two configuration layers:

			A. Simple TOML settings
			   Use config/ancientwarfare-loot.toml to change global table executions,
			   item stack sizes, individual table multipliers, disabled tables,
			   duplicate research notes and optional-mod bonus loot.

			B. Full JSON loot-table overrides
			   Use standard Minecraft loot-table JSON to add or remove items,
			   change weights and pool rolls, alter count ranges, add enchantments,
			   or completely replace one of the 123 built-in Ancient Warfare tables.


			2. Generated files and directories
			------------------------------------------------------------
			config/
			├─ ancientwarfare-loot.toml
			└─ ancientwarfare-loot-tables/
			   ├─ README-zh_cn.txt
			   ├─ README-en_us.txt
			   ├─ table-index.txt
			   ├─ defaults/data/ancientwarfare/loot_tables/chests/
			   └─ overrides/data/ancientwarfare/loot_tables/chests/

			The defaults directory contains reference copies of every built-in table.
			It is refreshed when the mod starts. Do not edit it.

			The overrides directory is the active editable data pack. Copy only the tables
			you want to change into overrides, preserving the same file name and path.
			Tables absent from overrides continue using the version inside the mod.


			3. TOML settings
			------------------------------------------------------------
			Edit the existing TOML and save. Forge applies it automatically without restarting.

			globalRollMultiplier
			  Multiplies the number of complete loot-table executions requested by a container.

			  1.0 = unchanged
			  2.0 = execute the complete table twice as often
			  0.5 = approximately half as many executions, using stable seeded rounding
			  0.0 = disable all random Ancient Warfare structure loot

			  This usually changes how many groups and varieties of items appear.

			globalItemCountMultiplier
			  Multiplies the size of every generated item stack after the table is rolled.

			  1.0 = unchanged
			  2.0 = a stack of 3 becomes 6
			  0.5 = a stack of 3 becomes 1 or 2 using seeded random rounding
			  0.0 = generated stacks are removed

			  It does not multiply fixed items stored directly in an AWS template.

			preventDuplicateResearchNotes
			  true prevents duplicate research-note subjects in one container where possible.
			  false follows the loot table exactly and permits duplicates.

			enableIceAndFireBonusLoot
			  Enables the extra Ice and Fire integration rewards when Ice and Fire is installed.

			enableSlashBladeBonusLoot
			  Enables the extra SlashBlade integration rewards when SlashBlade is installed.

			fillUnconfiguredStructureContainers
			  true (default) assigns an appropriate existing loot table to an otherwise empty container in a
			  naturally generated AWS/AWT structure. Building purpose is preferred, then nearby workstations,
			  faction, structure value and finally structure_basic. Existing configured loot and valid fixed
			  contents are preserved. Player-built template structures are not filled this way.

			  false preserves unfinished legacy empty containers exactly as empty.

			disabledTables
			  A list of full table resource locations that should generate nothing.

			  Example:
			  disabledTables = [
			    "ancientwarfare:chests/empire",
			    "ancientwarfare:chests/dwarf"
			  ]

			tableRollMultipliers
			  Optional per-table execution multipliers in resource-location=number format.

			  Example:
			  tableRollMultipliers = [
			    "ancientwarfare:chests/empire=2.0",
			    "ancientwarfare:chests/dwarf=0.5",
			    "ancientwarfare:chests/castle_treasury_high_value=0.25"
			  ]

			  Effective multiplier = globalRollMultiplier × per-table multiplier.
			  If the same table is listed more than once, the first matching entry is used.


			4. Editing a complete table
			------------------------------------------------------------
			Example for empire.json:

			1. Find:
			   defaults/data/ancientwarfare/loot_tables/chests/empire.json

			2. Copy it to:
			   overrides/data/ancientwarfare/loot_tables/chests/empire.json

			3. Edit only the copy under overrides.

			4. Save it. Changes are validated after about 0.75 seconds and data resources reload automatically.
			   TOML saves also apply automatically. No manual /reload or restart is needed.

			5. Test with a newly generated structure or a loot container that has never
			   generated its contents. Previously opened containers are not rerolled.

			To restore the built-in table, delete its JSON from overrides. The running world reloads automatically.


			5. Basic loot-table JSON
			------------------------------------------------------------
			{
			  "type": "minecraft:chest",
			  "pools": [
			    {
			      "name": "main",
			      "rolls": 3,
			      "entries": [
			        {
			          "type": "minecraft:item",
			          "name": "minecraft:iron_ingot",
			          "weight": 10,
			          "functions": [
			            {
			              "function": "minecraft:set_count",
			              "count": {
			                "type": "minecraft:uniform",
			                "min": 1,
			                "max": 4
			              }
			            }
			          ]
			        },
			        {
			          "type": "minecraft:item",
			          "name": "minecraft:diamond",
			          "weight": 1
			        },
			        {
			          "type": "minecraft:empty",
			          "weight": 5
			        }
			      ]
			    }
			  ]
			}

			pools are independent groups of rolls.
			rolls controls how many selections the pool makes.
			entries contains the possible results.
			weight is relative, not a direct percentage.

			In the example the total weight is 16: iron is about 10/16,
			diamond is about 1/16 and the empty result is about 5/16 per roll.

			A random roll range can be written as:

			"rolls": {
			  "type": "minecraft:uniform",
			  "min": 3,
			  "max": 5
			}


			6. Common entries
			------------------------------------------------------------
			Add emeralds with a random count:

			{
			  "type": "minecraft:item",
			  "name": "minecraft:emerald",
			  "weight": 3,
			  "functions": [
			    {
			      "function": "minecraft:set_count",
			      "count": {
			        "type": "minecraft:uniform",
			        "min": 1,
			        "max": 3
			      }
			    }
			  ]
			}

			Reference another table:

			{
			  "type": "minecraft:loot_table",
			  "name": "ancientwarfare:chests/research_note",
			  "weight": 2
			}

			Randomly enchant a sword:

			{
			  "type": "minecraft:item",
			  "name": "minecraft:iron_sword",
			  "weight": 3,
			  "functions": [
			    {
			      "function": "minecraft:enchant_with_levels",
			      "levels": {
			        "type": "minecraft:uniform",
			        "min": 10,
			        "max": 25
			      }
			    }
			  ]
			}

			Ancient Warfare copper coin:

			{
			  "type": "minecraft:item",
			  "name": "ancientwarfare:coin",
			  "weight": 10,
			  "functions": [
			    {
			      "function": "minecraft:set_nbt",
			      "tag": "{metal:\"copper\"}"
			    }
			  ]
			}

			Valid coin metal values include copper, silver and gold.

			Research note:

			{
			  "type": "minecraft:item",
			  "name": "ancientwarfare:research_note",
			  "weight": 5,
			  "functions": [
			    {
			      "function": "minecraft:set_nbt",
			      "tag": "{researchName:\"engineering\"}"
			    }
			  ]
			}

			Use an existing research id. See defaults/.../research_note.json for valid examples.

			Potion:

			{
			  "type": "minecraft:item",
			  "name": "minecraft:potion",
			  "weight": 3,
			  "functions": [
			    {
			      "function": "minecraft:set_nbt",
			      "tag": "{Potion:\"minecraft:healing\"}"
			    }
			  ]
			}

			See potion_beneficial.json and potion_harmful.json for more potion examples.


			7. Table-name groups
			------------------------------------------------------------
			empire, dwarf, norska, vyncan, etc. are faction or race tables.
			castle_treasury_* contains low, medium and high-value treasury rewards.
			castle_armoury_* contains equipment grouped by material.
			castle_pantry_* contains food storage rewards.
			village_* contains profession and village-building rewards.
			gravestone_* contains grave and cemetery rewards.
			potion_beneficial and potion_harmful are potion sub-tables.
			enchanted_book and research_note are reusable sub-tables.
			ammo_* contains siege-ammunition rewards.

			See table-index.txt for all 123 names.


			8. Legacy lootLevel containers
			------------------------------------------------------------
			Some old AWS templates use lootLevel instead of an Ancient Warfare table:

			lootLevel 0 = no random loot
			lootLevel 1 = execute minecraft:chests/simple_dungeon once
			lootLevel 2 = execute it twice
			lootLevel 3 = execute it three times

			The TOML execution multiplier affects these containers too.
			This folder exports Ancient Warfare's 123 tables only. To replace the vanilla
			simple-dungeon table, use a separate data pack overriding:
			data/minecraft/loot_tables/chests/simple_dungeon.json


			9. Multiplayer servers
			------------------------------------------------------------
			Loot is server-authoritative. Edit only the server config directory.
			Clients do not need the TOML or override JSON files.
			Save the existing JSON or TOML to apply changes automatically; no /reload or restart is needed.
			Invalid JSON retains the last working resources. Fix it and save again to retry.
			Loot edits reload all data resources; large modpacks may experience a brief increase in load.
			A world data pack with higher priority may override these same table paths again.


			10. Troubleshooting
			------------------------------------------------------------
			If a change has no effect:
			- Make sure you edited overrides, not defaults.
			- Preserve the exact path and file name.
			- Check logs/latest.log for successful application or JSON validation errors.
			- Test a newly generated or unopened loot container.

			If a table becomes empty:
			- Check for JSON syntax errors or unknown item ids.
			- Check disabledTables and both multiplier settings.
			- The original template may deliberately use lootLevel 0.

			JSON does not support comments or trailing commas. Use straight ASCII quotes,
			commas and colons. Every item id needs a namespace such as minecraft:iron_ingot.

			Check logs/latest.log and search for:
			loot table
			Couldn't parse
			Unknown item
			Parsing error
			ancientwarfare

			Invalid saves retain the last working resources. Fix the reported JSON and save again,
			or delete its override to restore the built-in table.


			11. Important reminders
			------------------------------------------------------------
			- Never edit loot JSON inside the mod jar.
			- Never use defaults as the active configuration directory.
			- Back up overrides before large changes.
			- Save JSON as UTF-8.
			- Existing opened containers do not refresh automatically.
			- Weight is relative, not a percentage.
			- Roll multiplier changes how many groups are selected.
			- Item count multiplier changes the size of selected stacks.
			- Optional-mod rewards are extra and can be disabled independently.
			""";
	}
}
