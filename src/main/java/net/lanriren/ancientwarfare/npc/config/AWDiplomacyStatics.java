package net.lanriren.ancientwarfare.npc.config;

import net.lanriren.ancientwarfare.core.config.ModConfiguration;

/**
 * Configuration of the npc side: membership, kingdoms, military service, diplomacy, cities, raids
 * and sieges. The values sit in public static fields that other code reads directly, so a reader
 * that runs before initializeValues sees the field initializers.
 */
public class AWDiplomacyStatics extends ModConfiguration {
	public AWDiplomacyStatics(String configName) {
		super(configName);
	}

	/**
	 * The category names here must match, character for character, the ones passed to config.get
	 * below, or the comments will describe a category that holds none of these settings.
	 */
	@Override
	protected void initializeCategories() {
		// Server settings must be set on whichever side runs the server, including the integrated
		// server of single player.
		config.addCustomCategoryComment("02_server_settings", "Server Options\nFaction relations and faction membership. Affect only server-side operations. Will need to be set for dedicated servers,\nand single player (or LAN worlds). Changes are read when the game starts.");
		// Client settings affect only rendering, so each player sets them on its own game.
		config.addCustomCategoryComment("03_client_settings", "Client Options\nAffect only client-side rendering. Changes are read when the game starts.");
	}

	/**
	 * Reads every setting into the static fields below. Each call passes the field's current value
	 * as the default, so on a fresh file the initializers at the bottom of the class become the
	 * written defaults. The "Default=" text is built from that same value before the assignment
	 * replaces it, so if this ran again after a load, the text would show the loaded value rather
	 * than the initializer.
	 */
	@Override
	protected void initializeValues() {

		membershipEnabled = config.get("02_server_settings", "membership_enabled", membershipEnabled,
				"Faction membership\nDefault=" + membershipEnabled + "\nIf true, players can pledge allegiance to a faction by talking to its leader. Members are attacked by the enemies\nof their faction and left alone by its allies. If false, membership has no effect and leaders don't offer it.")
				.getBoolean();
		// Shares the -10000 to 10000 bound of the other standing settings here.
		joinMinStanding = config.get("02_server_settings", "join_min_standing", joinMinStanding,
				"Minimum standing to join a faction\nDefault=" + joinMinStanding + "\nStanding the player needs with a faction to pledge allegiance to it.", -10000, 10000)
				.getInt();
		// Worked example with the default 100: a player who joins at 30 is raised to 100, and one
		// who joins at 250 keeps 250. The lower bound of 0 keeps joining from ever setting a
		// negative floor.
		memberStanding = config.get("02_server_settings", "member_standing", memberStanding,
				"Member standing\nDefault=" + memberStanding + "\nWhen a player joins a faction, its standing with it is raised to at least this value. When it renounces the faction,\na positive standing goes back to 0 (not hostile); a negative one stays as it is.", 0, 10000)
				.getInt();
		memberInheritStandings = config.get("02_server_settings", "member_inherit_standings", memberInheritStandings,
				"Members inherit standings\nDefault=" + memberInheritStandings + "\nIf true, a member takes the relations of its faction as standings, on joining and whenever they change: at most\nmember_enemy_standing with its enemies, at least member_ally_standing with its allies, at least 0 with the others.\nLeaving the faction takes them back: each standing returns to its value before joining, plus the player's own changes.")
				.getBoolean();
		kingdomsEnabled = config.get("02_server_settings", "kingdoms_enabled", kingdomsEnabled,
				"Player kingdoms\nDefault=" + kingdomsEnabled + "\nThe first town hall a player places founds their kingdom: a faction of their own with a city around the town hall and a governor. Needs settlements_enabled.")
				.getBoolean();
		// The list settings carry no "Default=" in their description because appending a String[]
		// to a string prints the array's type and identity hash, not its elements.
		kingdomCultures = config.get("02_server_settings", "kingdom_cultures", kingdomCultures,
				"Kingdom cultures\nFactions a kingdom owner can choose as the culture of their kingdom (look, units, dialogues, natural rivals). Empty = every faction that is not one of the eternal_enemies.")
				.getStringList();
		// Worked example: a conquered city with 40 maximum manpower adds 40 x 0.5 = 20 to the
		// maximum of the capital. The upper bound of 10 lets one city add ten times its own.
		kingdomTributeRatio = config.get("02_server_settings", "kingdom_tribute_ratio", kingdomTributeRatio,
				"Kingdom tribute\nDefault=" + kingdomTributeRatio + "\nThe cities a kingdom conquered add this fraction of their maximum manpower to the maximum manpower of its capital (and the same amount as manpower when it grows). The capital pays the campaigns of the kingdom.", 0.0, 10.0)
				.getDouble();
		serviceWageRaid = config.get("02_server_settings", "service_wage_raid", serviceWageRaid,
				"Wage for a raid\nDefault=" + serviceWageRaid + "\nWages a member earns for serving in a campaign that is a raid, in coins (see service_wage_coin). They are collected from the ruler of the faction. A kingdom owner earns nothing from its own kingdom. 0 = no wages.", 0, 10000)
				.getInt();
		serviceWageSiege = config.get("02_server_settings", "service_wage_siege", serviceWageSiege,
				"Wage for a full siege\nDefault=" + serviceWageSiege + "\nLike service_wage_raid, for a campaign that is a full siege with engines.", 0, 10000)
				.getInt();
		serviceWageCoin = config.get("02_server_settings", "service_wage_coin", serviceWageCoin,
				"Wage coin\nDefault=" + serviceWageCoin + "\nThe Ancient Warfare coin wages are paid in: copper (Copper Owl), silver (Silver Stag), gold (Gold Dragon) or ancient.")
				.getString();
		// Worked example with the defaults: a city with 100 maximum manpower collects 0.05 x 100 =
		// 5 coins a day, and at most 5 x 14 = 70 with city_tax_max_days. A city of 10 gives 0.5,
		// which is raised to the 1-a-day minimum, so it holds at most 14.
		cityTaxPerManpower = config.get("02_server_settings", "city_tax_per_manpower", cityTaxPerManpower,
				"City taxes\nDefault=" + cityTaxPerManpower + "\nCoins (see service_wage_coin) a city collects every Minecraft day for each point of its own maximum manpower (at least 1 a day), while it is not under attack. The owner of a kingdom collects them at the governors of its cities.", 0, 100)
				.getDouble();
		cityTaxMaxDays = config.get("02_server_settings", "city_tax_max_days", cityTaxMaxDays,
				"City treasury limit\nDefault=" + cityTaxMaxDays + "\nA city keeps at most this many days of taxes; a plundered or conquered city loses them.", 1, 1000)
				.getInt();
		recruitingEnabled = config.get("02_server_settings", "recruiting_enabled", recruitingEnabled,
				"Recruits and veterans\nDefault=" + recruitingEnabled + "\nThe owner of a kingdom recruits soldiers at the governors of its cities (coins and manpower of the city) and trains the ones that gained levels into better equipped tiers.")
				.getBoolean();
		recruitCost = config.get("02_server_settings", "recruit_cost", recruitCost,
				"Recruit cost\nDefault=" + recruitCost + "\nCoins (see service_wage_coin) for each recruit; each recruit also costs 1 manpower of the city.", 0, 10000)
				.getInt();
		recruitMaxPerOrder = config.get("02_server_settings", "recruit_max_per_order", recruitMaxPerOrder,
				"Recruits per order\nDefault=" + recruitMaxPerOrder + "\nMost recruits hired at once.", 1, 64)
				.getInt();
		upgradeLevelTier2 = config.get("02_server_settings", "upgrade_level_tier_2", upgradeLevelTier2,
				"Level for tier 2\nDefault=" + upgradeLevelTier2 + "\nLevel (gained in battle) a soldier needs to be trained to tier 2.", 0, 100)
				.getInt();
		upgradeLevelTier3 = config.get("02_server_settings", "upgrade_level_tier_3", upgradeLevelTier3,
				"Level for tier 3\nDefault=" + upgradeLevelTier3 + "\nLevel a soldier needs to be trained to tier 3.", 0, 100)
				.getInt();
		upgradeCostTier2 = config.get("02_server_settings", "upgrade_cost_tier_2", upgradeCostTier2,
				"Cost of tier 2\nDefault=" + upgradeCostTier2 + "\nCoins to train a soldier to tier 2.", 0, 10000)
				.getInt();
		upgradeCostTier3 = config.get("02_server_settings", "upgrade_cost_tier_3", upgradeCostTier3,
				"Cost of tier 3\nDefault=" + upgradeCostTier3 + "\nCoins to train a soldier to tier 3.", 0, 10000)
				.getInt();
		recruitTier1Equipment = config.get("02_server_settings", "recruit_tier_1_equipment", recruitTier1Equipment,
				"Recruit equipment\nEquipment of a new recruit, as slot=item (slots: mainhand, offhand, head, chest, legs, feet).")
				.getStringList();
		recruitTier2Equipment = config.get("02_server_settings", "recruit_tier_2_equipment", recruitTier2Equipment,
				"Tier 2 equipment\nEquipment given when a soldier is trained to tier 2 (what it wore in those slots is dropped).")
				.getStringList();
		recruitTier3Equipment = config.get("02_server_settings", "recruit_tier_3_equipment", recruitTier3Equipment,
				"Tier 3 equipment\nEquipment given when a soldier is trained to tier 3.")
				.getStringList();
		// Half the side: the default 64 gives a square city 128 blocks wide centred on the town
		// hall.
		kingdomRadius = config.get("02_server_settings", "kingdom_radius", kingdomRadius,
				"Kingdom city radius\nDefault=" + kingdomRadius + "\nHalf the side of the square city founded around a town hall, in blocks. It must not overlap another city.", 8, 256)
				.getInt();
		// The default 128 is twice kingdom_radius 64, so two kingdom cities at exactly this
		// distance have squares that just touch. Below twice the radius, only the overlap test
		// keeps them apart.
		kingdomCityMinDistance = config.get("02_server_settings", "kingdom_city_min_distance", kingdomCityMinDistance,
				"Distance between kingdom cities\nDefault=" + kingdomCityMinDistance + "\nAnother town hall placed by the owner of a kingdom founds a new city of the kingdom (with its governor, no new kingdom) if it is at\nleast this many blocks (horizontally) from the center of every city of the kingdom and the new city does not overlap another city.\nCloser, it is only an Ancient Warfare town hall.", 0, 4096)
				.getInt();
		// Worked example with the defaults: a town hall with 5 of the player's soldiers inside
		// gives 20 + 5 x 2.0 = 30 manpower.
		kingdomStartManpower = config.get("02_server_settings", "kingdom_start_manpower", kingdomStartManpower,
				"Kingdom starting manpower\nDefault=" + kingdomStartManpower + "\nManpower of a new kingdom city, plus manpower_per_unit for each soldier of the player inside it.", 0, 10000)
				.getInt();
		kingdomGarrison = config.get("02_server_settings", "kingdom_garrison", kingdomGarrison,
				"Kingdom garrison\nDefault=" + kingdomGarrison + "\nRecruits of the kingdom (occupation_unit_weights) come to a kingdom city every reinforcement_interval_ticks until its garrison has this many units. 0 = none.", 0, 200)
				.getInt();
		// One roll per kingdom per service_check_interval. At 0.1 every 2400 ticks (two minutes),
		// that is one attack every 20 minutes of online time on average, before
		// siege_cooldown_days.
		kingdomAttackChance = config.get("02_server_settings", "kingdom_attack_chance", kingdomAttackChance,
				"Attacks on a kingdom\nDefault=" + kingdomAttackChance + "\nChance, every service_check_interval ticks while a member is online, that an enemy at war attacks a city of a player kingdom (a defensive campaign: its members are called). The cities of a kingdom are never attacked otherwise (siege_chance does not apply to them). One roll per kingdom, also with several members online; each city still rests siege_cooldown_days after an attack.", 0, 1)
				.getDouble();
		kingdomGraceDays = config.get("02_server_settings", "kingdom_grace_days", kingdomGraceDays,
				"Kingdom grace days\nDefault=" + kingdomGraceDays + "\nA new kingdom starts at peace with every faction (except the eternal enemies hostile to its culture), with a truce of this many days.", 0, 1000)
				.getInt();
		kingdomDefaultCulture = config.get("02_server_settings", "kingdom_default_culture", kingdomDefaultCulture,
				"Kingdom default culture\nDefault=" + kingdomDefaultCulture + "\nFaction whose look, units and dialogues a new player kingdom uses until its owner chooses another culture.")
				.getString();
		// Applies only on a player's first join. Later joins keep whatever standings the player
		// has.
		newPlayerNeutralStandings = config.get("02_server_settings", "new_player_neutral_standings", newPlayerNeutralStandings,
				"New player neutral standings\nDefault=" + newPlayerNeutralStandings + "\nA player joining a world for the first time starts with standing 0 with every faction whose standing can change (like /awfaction setall <player> 0).")
				.getBoolean();
		// The upper bound of -1 keeps this value below zero within its declared range, so what a
		// member inherits with its faction's enemies stays negative.
		memberEnemyStanding = config.get("02_server_settings", "member_enemy_standing", memberEnemyStanding,
				"Member standing with enemies\nDefault=" + memberEnemyStanding + "\nHighest standing a member keeps with the enemies of its faction.", -10000, -1)
				.getInt();
		// The lower bound of 0 keeps this value from going negative within its declared range,
		// matching member_standing and the "at least 0 with the others" rule of
		// member_inherit_standings.
		memberAllyStanding = config.get("02_server_settings", "member_ally_standing", memberAllyStanding,
				"Member standing with allies\nDefault=" + memberAllyStanding + "\nLowest standing a member has with the allies of its faction.", 0, 10000)
				.getInt();
		// Drops a key that no field of this class reads, so a file that still holds it stops
		// carrying it when the configuration is written back. Removing a key that is not there
		// leaves the category as it was, so this is harmless on a fresh file.
		config.getCategory("02_server_settings").remove("leave_standing_penalty");
		leaveWhenFactionGone = config.get("02_server_settings", "leave_when_faction_gone", leaveWhenFactionGone,
				"Leave a faction that is gone\nDefault=" + leaveWhenFactionGone + "\nIf true, when a faction loses its last city (fallen, conquered, dropped) in the world, its members leave it at once, as with\n/awmembership leave but without changing their standing. Only cities known to the game (the ones of /awsettlement list) count.")
				.getBoolean();
		expelOnKillingOwnFaction = config.get("02_server_settings", "expel_on_killing_own_faction", expelOnKillingOwnFaction,
				"Expel members who kill their own faction\nDefault=" + expelOnKillingOwnFaction + "\nIf true, a player who kills a member of their own faction (or whose npcs do) is expelled from it.")
				.getBoolean();
		expelStandingPenalty = config.get("02_server_settings", "expel_standing_penalty", expelStandingPenalty,
				"Standing lost when expelled\nDefault=" + expelStandingPenalty + "\nStanding the player loses with the faction that expels them.", 0, 10000)
				.getInt();
		leaderJoinRange = config.get("02_server_settings", "leader_join_range", leaderJoinRange,
				"Leader range to join\nDefault=" + leaderJoinRange + "\nMaximum distance in blocks from a leader of the faction to pledge allegiance to it.", 1, 256)
				.getInt();
		leaderDirectionsRange = config.get("02_server_settings", "leader_directions_range", leaderDirectionsRange,
				"Leader directions range\nDefault=" + leaderDirectionsRange + "\nFriendly faction npcs tell the player where their leader is, if a leader is within this many blocks.\n0 disables the directions.", 0, 512)
				.getInt();
		leaderDirectionsChance = config.get("02_server_settings", "leader_directions_chance", leaderDirectionsChance,
				"Leader directions chance\nDefault=" + leaderDirectionsChance + "\nChance (0.0 to 1.0) that a friendly faction npc tells the player where their leader is when spoken to.\n0 never, 1 every time.", 0, 1)
				.getDouble();
		announceRelationChanges = config.get("02_server_settings", "announce_relation_changes", announceRelationChanges,
				"Announce relation changes\nDefault=" + announceRelationChanges + "\nIf true, all players are told in chat when two factions go to war, make peace or form an alliance.")
				.getBoolean();
		announceMembershipChanges = config.get("02_server_settings", "announce_membership_changes", announceMembershipChanges,
				"Announce membership changes\nDefault=" + announceMembershipChanges + "\nIf true, all players are told in chat when a player joins, leaves or is expelled from a faction.")
				.getBoolean();

		armiesEnabled = config.get("02_server_settings", "armies_enabled", armiesEnabled,
				"Own soldiers in the attacks of the faction\nDefault=" + armiesEnabled + "\nIf true, when a member of a faction takes part in an attack of its faction, its own Ancient Warfare combat npcs that\nfollow it join the assault on the city leader, and follow it again when the attack is over (/awarmy status).")
				.getBoolean();
		armyOwnedNpcRange = config.get("02_server_settings", "army_owned_npc_range", armyOwnedNpcRange,
				"Own soldiers range\nDefault=" + armyOwnedNpcRange + "\nThe player's own Ancient Warfare combat npcs within this many blocks that follow it (shift + right click with an\nempty hand) join the assault when it takes part in an attack of its faction.", 0, 256)
				.getInt();
		// Same cleanup for three keys that no field here reads. Its place among the reads changes
		// no value.
		for (String obsolete : new String[]{"army_size", "army_unit_weights", "army_charge_range"}) {
			config.getCategory("02_server_settings").remove(obsolete);
		}

		serviceEnabled = config.get("02_server_settings", "service_enabled", serviceEnabled,
				"Military service\nDefault=" + serviceEnabled + "\nIf true, a member of a faction serves it as in Mount & Blade: when its faction attacks an enemy city, or a city of\nits faction is attacked, the player is called to arms and must go there before the muster is over. The attack waits\nfor a called player (state muster). Missing a call gives a strike and a growing standing penalty with the faction,\nservice_max_strikes strikes get the player expelled. Attacks that start near players call the members there too.")
				.getBoolean();
		// The bounds run from 20 ticks (one second) to 720000 (ten hours). The default 2400 is two
		// minutes.
		serviceCheckInterval = config.get("02_server_settings", "service_check_interval", serviceCheckInterval,
				"Campaign check interval\nDefault=" + serviceCheckInterval + "\nTicks (20 per second) between two checks for a new campaign (an attack of the faction of an online member, or on a\ncity of its faction, anywhere within service_call_range).", 20, 720000)
				.getInt();
		// At 0.1 per check every two minutes, an online member without a call gets one campaign
		// every 20 minutes on average, within max_active_sieges and the city cooldowns.
		campaignChance = config.get("02_server_settings", "campaign_chance", campaignChance,
				"Campaign chance\nDefault=" + campaignChance + "\nChance (0.0 to 1.0), at each check, that a campaign starts for an online member without a call. Limited by\nmax_active_sieges and by the cooldown of the cities. An attack of the member's faction starts only if the faction has manpower to spare\nabove siege_levy_floor (at least raid_min_attackers); otherwise a defense is tried instead.", 0, 1)
				.getDouble();
		campaignOffenseShare = config.get("02_server_settings", "campaign_offense_share", campaignOffenseShare,
				"Offensive campaigns\nDefault=" + campaignOffenseShare + "\nChance (0.0 to 1.0) that a campaign is an attack of the member's faction on an enemy city (at war), otherwise it\nis an attack of an enemy on a city of the member's faction.", 0, 1)
				.getDouble();
		// The lower bound of 16 blocks keeps a call from covering less than one chunk.
		serviceCallRange = config.get("02_server_settings", "service_call_range", serviceCallRange,
				"Call range\nDefault=" + serviceCallRange + "\nCampaigns are on cities within this many blocks of the called member, and members within this distance are called.", 16, 100000)
				.getInt();
		// Worked example with the defaults: a player 500 blocks from the city gets 2400 + 6 x 500
		// = 5400 ticks (4.5 minutes). At the full 1500-block call range the muster is 2400 + 9000
		// = 11400 ticks. The 36000 cap is only reached at 5600 blocks, so it matters only when
		// service_call_range is raised.
		serviceMusterTicks = config.get("02_server_settings", "service_muster_ticks", serviceMusterTicks,
				"Muster time (base)\nDefault=" + serviceMusterTicks + "\nTicks (20 per second) a campaign waits for a called player, plus service_muster_ticks_per_block for each block between\nthe city and the farthest called player, at most service_muster_max_ticks. Then an attack of the player's faction is\ncalled off (unsupported) and an attack on a city of the player's faction plunders it (it loses manpower, it never falls).", 200, 720000)
				.getInt();
		serviceMusterTicksPerBlock = config.get("02_server_settings", "service_muster_ticks_per_block", serviceMusterTicksPerBlock,
				"Muster time per block\nDefault=" + serviceMusterTicksPerBlock + "\nTicks added to the muster time for each block of distance (6 = 0.3 seconds a block, a walk with some margin).", 0, 200)
				.getInt();
		// Shares the lower bound of 200 ticks (ten seconds) with service_muster_ticks.
		serviceMusterMaxTicks = config.get("02_server_settings", "service_muster_max_ticks", serviceMusterMaxTicks,
				"Muster time (maximum)\nDefault=" + serviceMusterMaxTicks + "\nLongest muster time in ticks, whatever the distance.", 200, 720000)
				.getInt();
		serviceMusterMargin = config.get("02_server_settings", "service_muster_margin", serviceMusterMargin,
				"Muster point distance\nDefault=" + serviceMusterMargin + "\nThe players called to a campaign gather this many blocks outside the bounds of the city, on the side of the nearest of them.", 0, 256)
				.getInt();
		serviceMusterPointRange = config.get("02_server_settings", "service_muster_point_range", serviceMusterPointRange,
				"Muster point size\nDefault=" + serviceMusterPointRange + "\nA campaign begins when a called player comes within this many blocks of the muster point.", 2, 128)
				.getInt();
		// Either this range around the leader or service_muster_point_range around the muster
		// point begins the campaign, whichever the player reaches first.
		serviceMusterRange = config.get("02_server_settings", "service_muster_range", serviceMusterRange,
				"Muster range\nDefault=" + serviceMusterRange + "\nA campaign begins when a called player comes within this many blocks of the city leader.", 16, 512)
				.getInt();
		// The default 2400 ticks gives a reminder every two minutes.
		serviceReminderTicks = config.get("02_server_settings", "service_reminder_ticks", serviceReminderTicks,
				"Call reminder\nDefault=" + serviceReminderTicks + "\nTicks (20 per second) between two reminders (distance, direction, time left) to a called player during the muster.\n0 = no reminders.", 0, 720000)
				.getInt();
		servicePresenceRange = config.get("02_server_settings", "service_presence_range", servicePresenceRange,
				"Presence range\nDefault=" + servicePresenceRange + "\nA called player within this many blocks of the city leader takes part in the attack.", 16, 512)
				.getInt();
		// The default 1200 ticks is one minute of presence near the leader.
		serviceMinPresenceTicks = config.get("02_server_settings", "service_min_presence_ticks", serviceMinPresenceTicks,
				"Service time\nDefault=" + serviceMinPresenceTicks + "\nTicks (20 per second) a called player must take part in the attack to have served (or be there when it ends).", 0, 720000)
				.getInt();
		serviceRewardStanding = config.get("02_server_settings", "service_reward_standing", serviceRewardStanding,
				"Service reward\nDefault=" + serviceRewardStanding + "\nStanding a player gains with its faction for answering a call (and one strike is forgiven).", 0, 10000)
				.getInt();
		// Worked example with the defaults: the first two misses cost 25 and 50. The third reaches
		// service_max_strikes 3 and expels the player.
		serviceMissPenalty = config.get("02_server_settings", "service_miss_penalty", serviceMissPenalty,
				"Missed call penalty\nDefault=" + serviceMissPenalty + "\nStanding a player loses with its faction for a missed call, times its strikes (25, 50, 75...).", 0, 10000)
				.getInt();
		// With 0, strikes still grow the standing penalty of service_miss_penalty but never expel.
		serviceMaxStrikes = config.get("02_server_settings", "service_max_strikes", serviceMaxStrikes,
				"Strikes before expulsion\nDefault=" + serviceMaxStrikes + "\nA player who misses this many calls (strikes) is expelled from its faction as a deserter (expel_standing_penalty).\n0 = never expelled.", 0, 100)
				.getInt();
		// Forgiveness and the reward for an answered call both remove strikes, so with the
		// defaults a player who misses once and then answers is back at zero strikes.
		serviceStrikeDecayDays = config.get("02_server_settings", "service_strike_decay_days", serviceStrikeDecayDays,
				"Strike forgiveness\nDefault=" + serviceStrikeDecayDays + "\nMinecraft days without missed calls after which one strike is forgiven. 0 = never.", 0, 10000)
				.getInt();
		serviceExcuseOffline = config.get("02_server_settings", "service_excuse_offline", serviceExcuseOffline,
				"Offline players excused\nDefault=" + serviceExcuseOffline + "\nIf true, a called player who goes offline is excused (no strike). Players offline when a campaign starts are\nnever called.")
				.getBoolean();
		serviceKillRewardStanding = config.get("02_server_settings", "service_kill_reward_standing", serviceKillRewardStanding,
				"Standing for a kill in service\nDefault=" + serviceKillRewardStanding + "\nStanding a member gains with its faction for each enemy it (or one of its own soldiers) kills while serving in an attack of\nits faction (called, near the city, the attack going on): the defenders if its faction attacks, the attackers if it defends.\n0 = no reward.", 0, 1000)
				.getInt();
		// With the defaults, a member gains at most 10 x 1 = 10 standing from kills in one attack.
		// That is the same as one answered call (service_reward_standing 10).
		serviceKillRewardCap = config.get("02_server_settings", "service_kill_reward_cap", serviceKillRewardCap,
				"Rewarded kills per attack\nDefault=" + serviceKillRewardCap + "\nKills that give standing to a member in one attack (at most service_kill_reward_cap x service_kill_reward_standing).\n0 = no reward.", 0, 10000)
				.getInt();
		chestTheftPenalty = config.get("02_server_settings", "chest_theft_penalty", chestTheftPenalty,
				"Caught stealing from its own faction\nDefault=" + chestTheftPenalty + "\nStanding a member loses with its faction when a faction npc sees it try to open a loot chest of the faction without the\ntrust needed (chest_trust_standing). 0 = no penalty.", 0, 10000)
				.getInt();
		// 600 ticks is 30 seconds. With chest_theft_penalty 5, repeated clicking costs at most 10
		// standing a minute.
		chestTheftCooldownTicks = config.get("02_server_settings", "chest_theft_cooldown_ticks", chestTheftCooldownTicks,
				"Caught stealing: pause\nDefault=" + chestTheftCooldownTicks + "\nTicks (20 per second) between two penalties for the same player, so that clicking again does not take all its standing.", 0, 72000)
				.getInt();
		// Worked example: a campaign with 20 attackers that nobody defends takes 20 x 0.5 = 10
		// manpower from the city.
		servicePlunderRatio = config.get("02_server_settings", "service_plunder_ratio", servicePlunderRatio,
				"Plunder\nDefault=" + servicePlunderRatio + "\nManpower a city loses when nobody comes to defend it = attackers of the campaign x this value.", 0, 100)
				.getDouble();
		exhaustionCityPlundered = config.get("02_server_settings", "exhaustion_city_plundered", exhaustionCityPlundered,
				"Exhaustion: city plundered\nDefault=" + exhaustionCityPlundered + "\nWar exhaustion a faction gets when one of its cities is plundered because nobody came to defend it.", 0, 10000)
				.getInt();

		// The default 120 is 20 above member_standing 100, so a new member needs two answered
		// calls before the ruler accepts a raid. A full siege (180) needs 80 more.
		campaignProposalStanding = config.get("02_server_settings", "campaign_proposal_standing", campaignProposalStanding,
				"Campaign proposal: raid\nDefault=" + campaignProposalStanding + "\nA member can propose a campaign to the ruler of a city of its faction ([Propose a campaign] in the dialogue): an\nattack on an enemy city at war, known and within service_call_range. The ruler accepts a raid if the member's standing\nis at least this value and its faction is not exhausted by that war (exhaustion below peace_exhaustion).", -10000, 10000)
				.getInt();
		campaignProposalSiegeStanding = config.get("02_server_settings", "campaign_proposal_siege_standing", campaignProposalSiegeStanding,
				"Campaign proposal: full siege\nDefault=" + campaignProposalSiegeStanding + "\nStanding a member needs for the ruler to accept a full siege (only if the city had no full siege for\nfull_siege_cooldown_days).", -10000, 10000)
				.getInt();
		campaignProposalCooldownDays = config.get("02_server_settings", "campaign_proposal_cooldown_days", campaignProposalCooldownDays,
				"Campaign proposal cooldown\nDefault=" + campaignProposalCooldownDays + "\nMinecraft days after an accepted proposal before the same member can propose another campaign.", 0, 1000)
				.getInt();
		// Counted on the world's ticks, unlike the automatic wait of full_siege_cooldown_days,
		// which a proposal can shorten.
		campaignProposalSiegeCooldownDays = config.get("02_server_settings", "campaign_proposal_siege_cooldown_days", campaignProposalSiegeCooldownDays,
				"Proposal: full siege pause\nDefault=" + campaignProposalSiegeCooldownDays + "\nMinecraft days a city must have gone without a full siege (counted on the real ticks of the world) before a member can\npropose one to its ruler. Automatic full sieges keep waiting full_siege_cooldown_days.", 0, 1000)
				.getInt();
		campaignProposalFailureRatio = config.get("02_server_settings", "campaign_proposal_failure_ratio", campaignProposalFailureRatio,
				"Proposal: penalty for a lost campaign\nDefault=" + campaignProposalFailureRatio + "\nA campaign proposed by a member that is lost (the city repels it or it is lifted) costs the proposer this fraction of the\nstanding needed to propose it: with 120 for a raid and 180 for a full siege and 0.5, 60 and 90. 0 = no penalty.", 0, 10)
				.getDouble();
		dialogueGui = config.get("02_server_settings", "dialogue_gui", dialogueGui,
				"Dialogue window\nDefault=" + dialogueGui + "\nIf true, a ruling leader that has something to offer (pledge allegiance, propose a campaign, renounce) opens a\ndialogue window with buttons. If false, it speaks in chat with clickable texts.")
				.getBoolean();

		factionChestsEnabled = config.get("02_server_settings", "faction_chests_enabled", factionChestsEnabled,
				"Faction chests for members\nDefault=" + factionChestsEnabled + "\nIf true, the npcs of a faction let its members open the loot chests of its structures (otherwise locked while a\nfaction npc sees the player) once their standing reaches chest_trust_standing, and the players who served in the\nattack that conquered a city plunder its chests freely for chest_plunder_ticks.")
				.getBoolean();
		// The default 150 is above member_standing 100, so a new member must first gain 50, for
		// example five answered calls at 10 each, before it can open chests in front of the
		// faction's npcs.
		chestTrustStanding = config.get("02_server_settings", "chest_trust_standing", chestTrustStanding,
				"Chest trust\nDefault=" + chestTrustStanding + "\nStanding a member needs with its faction to open its chests in front of its npcs (joining gives member_standing,\neach answered call to arms service_reward_standing).", -10000, 10000)
				.getInt();
		// The default 12000 ticks is ten minutes.
		chestPlunderTicks = config.get("02_server_settings", "chest_plunder_ticks", chestPlunderTicks,
				"War booty\nDefault=" + chestPlunderTicks + "\nTicks (20 per second) the players who served in the attack that conquered a city can open all its chests, whatever\ntheir standing and whoever sees them. 0 = no war booty.", 0, 720000)
				.getInt();

		diplomacyEnabled = config.get("02_server_settings", "diplomacy_enabled", diplomacyEnabled,
				"Dynamic diplomacy\nDefault=" + diplomacyEnabled + "\nIf true, factions hostile in factions.json start at war (once per world), and once per Minecraft day wars can end\nin a truce when one side is exhausted by its losses, rivals can go to war again after the truce, and factions\nwith a common enemy can ally (allies may join each other's wars). If false, relations change only with /awrelation.")
				.getBoolean();
		eternalEnemies = config.get("02_server_settings", "eternal_enemies", eternalEnemies,
				"Eternal enemies\nFactions that never make peace nor ally (they stay at war with every faction hostile to them).")
				.getStringList();
		exhaustionUnitKilled = config.get("02_server_settings", "exhaustion_unit_killed", exhaustionUnitKilled,
				"Exhaustion: unit killed\nDefault=" + exhaustionUnitKilled + "\nWar exhaustion a faction gets when one of its npcs is killed by the enemy (an npc of the enemy faction, a player\nmember of it or an npc of such a player).", 0, 10000)
				.getInt();
		exhaustionLeaderKilled = config.get("02_server_settings", "exhaustion_leader_killed", exhaustionLeaderKilled,
				"Exhaustion: leader killed\nDefault=" + exhaustionLeaderKilled + "\nWar exhaustion a faction gets when one of its leaders is killed by the enemy.", 0, 10000)
				.getInt();
		exhaustionCityLost = config.get("02_server_settings", "exhaustion_city_lost", exhaustionCityLost,
				"Exhaustion: city lost\nDefault=" + exhaustionCityLost + "\nWar exhaustion a faction gets when the enemy conquers one of its cities.", 0, 10000)
				.getInt();
		exhaustionAttackFailed = config.get("02_server_settings", "exhaustion_attack_failed", exhaustionAttackFailed,
				"Exhaustion: failed attack\nDefault=" + exhaustionAttackFailed + "\nWar exhaustion the attacking faction gets when its raid or siege is repelled or lifted.", 0, 10000)
				.getInt();
		// Both sides recover this much each day, while background_exhaustion_per_day adds 0 to 2
		// to each, so with the defaults exhaustion from the fighting away from players can still
		// rise.
		exhaustionDecayPerDay = config.get("02_server_settings", "exhaustion_decay_per_day", exhaustionDecayPerDay,
				"Exhaustion recovery\nDefault=" + exhaustionDecayPerDay + "\nWar exhaustion each side of a war recovers every Minecraft day.", 0, 10000)
				.getInt();
		backgroundExhaustionPerDay = config.get("02_server_settings", "background_exhaustion_per_day", backgroundExhaustionPerDay,
				"Background war exhaustion\nDefault=" + backgroundExhaustionPerDay + "\nEvery Minecraft day, each side of a war between two factions that both have cities gets 0 to this much exhaustion\n(the fighting away from players), so that every war can end sooner or later.", 0, 10000)
				.getInt();
		// Peace needs both this many days and peace_exhaustion. With the defaults, a war lasts at
		// least 3 days even after an early conquest.
		minWarDays = config.get("02_server_settings", "min_war_days", minWarDays,
				"Minimum war length\nDefault=" + minWarDays + "\nMinecraft days a war lasts at least before peace is possible.", 0, 10000).getInt();
		// With the defaults, losing one city (exhaustion_city_lost 40) or three failed attacks (3
		// x 10) is enough to reach this threshold. The daily recovery of exhaustion_decay_per_day
		// pulls it back down.
		peaceExhaustion = config.get("02_server_settings", "peace_exhaustion", peaceExhaustion,
				"Peace threshold\nDefault=" + peaceExhaustion + "\nPeace becomes possible when the war exhaustion of one side reaches this value.", 0, 100000).getInt();
		// Worked example with the defaults: exhaustion 50 gives 0.25 + 0.01 x (50 - 30) = 0.45 a
		// day. The 0.9 ceiling is reached at exhaustion 95.
		peaceChancePerDay = config.get("02_server_settings", "peace_chance_per_day", peaceChancePerDay,
				"Peace chance\nDefault=" + peaceChancePerDay + "\nChance per Minecraft day of a truce once peace is possible, +0.01 for each point of exhaustion above the threshold\n(at most 0.9).", 0, 1)
				.getDouble();
		truceDays = config.get("02_server_settings", "truce_days", truceDays,
				"Truce length\nDefault=" + truceDays + "\nMinecraft days after a peace (or the end of an alliance) during which the two factions cannot go to war or ally.", 0, 10000)
				.getInt();
		warChancePerDay = config.get("02_server_settings", "war_chance_per_day", warChancePerDay,
				"War chance\nDefault=" + warChancePerDay + "\nChance per Minecraft day that two rival factions (hostile in factions.json) at peace, with cities and with the truce\nover, go to war again. Factions friendly in factions.json never go to war with each other.", 0, 1)
				.getDouble();
		// Only wars with factions that have cities count toward this limit, and allies can still
		// drag a faction past it.
		maxWars = config.get("02_server_settings", "max_wars", maxWars,
				"Maximum fronts\nDefault=" + maxWars + "\nA faction already at war with this many factions that have cities does not start a new war (allies can still drag\nit into one).", 0, 100).getInt();
		allianceChancePerDay = config.get("02_server_settings", "alliance_chance_per_day", allianceChancePerDay,
				"Alliance chance\nDefault=" + allianceChancePerDay + "\nChance per Minecraft day that two factions at peace, with cities and a common enemy, form an alliance.", 0, 1)
				.getDouble();
		maxAlliances = config.get("02_server_settings", "max_alliances", maxAlliances,
				"Maximum alliances\nDefault=" + maxAlliances + "\nMaximum number of alliances of a faction.", 0, 100).getInt();
		allianceJoinWarChance = config.get("02_server_settings", "alliance_join_war_chance", allianceJoinWarChance,
				"Call to arms\nDefault=" + allianceJoinWarChance + "\nChance per Minecraft day that a faction joins the war of an ally against an enemy it is at peace with.", 0, 1)
				.getDouble();
		allianceBreakChancePerDay = config.get("02_server_settings", "alliance_break_chance_per_day", allianceBreakChancePerDay,
				"Alliance end\nDefault=" + allianceBreakChancePerDay + "\nChance per Minecraft day that an alliance without common enemies ends.", 0, 1)
				.getDouble();
		allianceMinDays = config.get("02_server_settings", "alliance_min_days", allianceMinDays,
				"Minimum alliance length\nDefault=" + allianceMinDays + "\nMinecraft days an alliance lasts at least.", 0, 10000)
				.getInt();

		// The bound of 128 follows the despawn distance the description gives: a larger range
		// would create npcs that vanish at once.
		spawnerMinPlayerRange = config.get("02_server_settings", "spawner_min_player_range", spawnerMinPlayerRange,
				"Structure spawner range\nDefault=" + spawnerMinPlayerRange + "\nAncient Warfare structure spawners create their npcs (leaders included, so also cities) when a player is within\ntheir own range, set in each structure template (often 16 blocks, a cube around the spawner). A player within this\ndistance (a sphere) also triggers every spawner. 0 = only the range of each template. At most 128: npcs that can\ndespawn vanish at once when no player is within 128 blocks.", 0, 128)
				.getInt();
		// The upper bound of 200 ticks is ten seconds. The default 10 is half a second.
		pathCacheTicks = config.get("02_server_settings", "path_cache_ticks", pathCacheTicks,
				"Path reuse\nDefault=" + pathCacheTicks + "\nTicks (20 per second) during which an Ancient Warfare npc asking again for a path to the same target (moved less than a block)\ngets its previous answer instead of a new search. Many AIs ask every tick. 0 = always search.", 0, 200)
				.getInt();
		// With the defaults, a reused answer is at most 5 x 10 = 50 ticks (2.5 seconds) old.
		pathBudgetPerTick = config.get("02_server_settings", "path_budget_per_tick", pathBudgetPerTick,
				"Path searches per tick\nDefault=" + pathBudgetPerTick + "\nWhen Ancient Warfare npcs have already searched this many paths in a tick, a request similar to a recent one (target within 4\nblocks, answer at most 5 x path_cache_ticks old) reuses that answer. A request without a recent answer is always searched.\n0 = no limit.", 0, 10000)
				.getInt();
		structureAutoLeaderMinUnits = config.get("02_server_settings", "structure_auto_leader_min_units", structureAutoLeaderMinUnits,
				"Leaders for structures without one\nDefault=" + structureAutoLeaderMinUnits + "\nA generated Ancient Warfare structure with no leader whose spawners create at least this many fighting units of one faction (the\none with the most) becomes a city of that faction like the others: a leader of the faction is placed at once at its highest spawner\nof that faction. Smaller structures (a tent, a watchtower, a farm of civilians) stay as they are. 0 = never.", 0, 1000)
				.getInt();
		replaceMissingLeader = config.get("02_server_settings", "replace_missing_leader", replaceMissingLeader,
				"Replace a vanished leader\nDefault=" + replaceMissingLeader + "\nIf true, a city whose leader vanished without being killed (missing for 3 checks while its last position is loaded) raises a new leader\nthere, paying missing_leader_manpower_cost manpower, instead of falling. A killed leader still makes the city fall or be conquered.")
				.getBoolean();
		missingLeaderManpowerCost = config.get("02_server_settings", "missing_leader_manpower_cost", missingLeaderManpowerCost,
				"Cost of a new leader\nDefault=" + missingLeaderManpowerCost + "\nManpower a city pays to replace a vanished leader. With less manpower the city falls as before.", 0, 10000)
				.getInt();
		siegeLeviesEnabled = config.get("02_server_settings", "siege_levies_enabled", siegeLeviesEnabled,
				"Full sieges cost manpower\nDefault=" + siegeLeviesEnabled + "\nIf true, a full siege costs the attacking faction one manpower for each attacker, taken from all its cities in proportion to their manpower.\nRaids stay free. A lost siege gives back up to siege_levy_loss_refund of the cost, a siege that did not take place (peace, stopped,\ncalled off) all of it, a taken city nothing. Own soldiers of players that join the assault are given back one for one.")
				.getBoolean();
		// Worked example: a faction with 200 maximum manpower keeps 0.5 x 200 = 100. With 150
		// left, a full siege can levy at most 50. At 100 or less, it lays only raids.
		siegeLevyFloor = config.get("02_server_settings", "siege_levy_floor", siegeLevyFloor,
				"Manpower kept at home\nDefault=" + siegeLevyFloor + "\nShare of its maximum manpower a faction always keeps: a full siege never takes it below this, and under this a faction lays no full\nsieges (only raids).", 0, 1)
				.getDouble();
		// Worked example: a lost siege that levied 40 gives back a random amount from 0 to 0.2 x
		// 40 = 8.
		siegeLevyLossRefund = config.get("02_server_settings", "siege_levy_loss_refund", siegeLevyLossRefund,
				"Survivors of a lost siege\nDefault=" + siegeLevyLossRefund + "\nAfter a lost full siege the faction gets back a random share, from 0 to this, of the manpower it paid.", 0, 1)
				.getDouble();
		batonSelectRange = config.get("02_server_settings", "baton_select_range", batonSelectRange,
				"Command baton selection range\nDefault=" + batonSelectRange + "\nSneak + right click with the command baton adds to its group all your fighting npcs within this many blocks (on one of them: all those of the same type).", 4, 128)
				.getInt();
		// When more npcs are in range, only the nearest this many join the group.
		batonMaxUnits = config.get("02_server_settings", "baton_max_units", batonMaxUnits,
				"Command baton group size\nDefault=" + batonMaxUnits + "\nAt most this many npcs are added to the group of a command baton at once (the nearest).", 1, 1000)
				.getInt();
		// The upper bound of 2400 is two minutes. The default 100 is five seconds.
		batonRetreatTicks = config.get("02_server_settings", "baton_retreat_ticks", batonRetreatTicks,
				"Retreat order\nDefault=" + batonRetreatTicks + "\nTicks (20 per second) during which npcs ordered to retreat with the command baton take no new enemy while they come back to you.", 0, 2400)
				.getInt();
		pathQueue = config.get("02_server_settings", "path_queue", pathQueue,
				"Queued path searches\nDefault=" + pathQueue + "\nIf true, an npc that already walks a path and asks for a new one when path_budget_per_tick is spent keeps walking for now, and its\nrequest is searched in one of the next ticks. An npc without a path is never made to wait.")
				.getBoolean();
		pathSharedCache = config.get("02_server_settings", "path_shared_cache", pathSharedCache,
				"Shared paths\nDefault=" + pathSharedCache + "\nIf true, the paths that reached their target are kept for a minute: an npc of the same size going to the same target, starting\nwithin 8 blocks of one of them, searches only a short way to it and follows the rest. When a block changes on a kept path, only\nits part after the change is kept.")
				.getBoolean();
		// The default 10 ticks is half a second. The upper bound of 100 is five seconds.
		targetScanInterval = config.get("02_server_settings", "target_scan_interval", targetScanInterval,
				"Target scan interval\nDefault=" + targetScanInterval + "\nTicks (20 per second) between two searches for an enemy by an Ancient Warfare npc without a target. Each npc starts at a random\ntick, so the searches of a garrison are spread over time. Ancient Warfare searched every few ticks. 0 = as Ancient Warfare.", 0, 100)
				.getInt();
		spawnersTriggerInCreative = config.get("02_server_settings", "spawners_trigger_in_creative", spawnersTriggerInCreative,
				"Structure spawners in creative\nDefault=" + spawnersTriggerInCreative + "\nIf true, players in creative mode also make structure spawners create their npcs (and so found cities), useful\nfor testing. If false (Ancient Warfare behaviour), only players in survival or adventure mode do. Players in\nspectator mode never do.")
				.getBoolean();
		settlementsEnabled = config.get("02_server_settings", "settlements_enabled", settlementsEnabled,
				"Faction cities and manpower\nDefault=" + settlementsEnabled + "\nIf true, every faction leader founds a city with the faction npcs around it. While the leader lives, killed units respawn\nusing the city's manpower; when the leader dies the city falls and is abandoned.")
				.getBoolean();
		settlementDefaultRadius = config.get("02_server_settings", "settlement_default_radius", settlementDefaultRadius,
				"City radius outside structures\nDefault=" + settlementDefaultRadius + "\nCities take the bounds of the Ancient Warfare town or structure their leader is in. A leader outside of any\ntown or structure founds a city of this radius (in blocks) around itself. With settlement_use_structure_bounds=false\nevery city uses this radius. Applies to cities founded after the change.", 8, 256)
				.getInt();
		settlementUseStructureBounds = config.get("02_server_settings", "settlement_use_structure_bounds", settlementUseStructureBounds,
				"Cities use structure bounds\nDefault=" + settlementUseStructureBounds + "\nIf true, a city takes the bounds of the Ancient Warfare town or structure its leader is in. If false, every city is\na square of settlement_default_radius blocks around its leader.")
				.getBoolean();
		// The default 192 is 12 chunks of 16 blocks.
		settlementFoundRange = config.get("02_server_settings", "settlement_found_range", settlementFoundRange,
				"Cities born from their structure\nDefault=" + settlementFoundRange + "\nA structure that has the spawner of a faction leader becomes a city as soon as it is fully loaded within this many blocks of a\nplayer (about the distance up to which the world is loaded and structures are generated: 12 chunks), without waiting for\nthe leader to appear, which needs a player closer (spawner_min_player_range). The leader is linked to the city when it\ncomes. 0 = cities only appear when their leader does.", 0, 512)
				.getInt();
		manpowerBarEnabled = config.get("02_server_settings", "manpower_bar_enabled", manpowerBarEnabled,
				"Manpower bar\nDefault=" + manpowerBarEnabled + "\nIf true, players inside a city (or near it) see a boss bar with the city's remaining manpower.")
				.getBoolean();
		manpowerBarRange = config.get("02_server_settings", "manpower_bar_range", manpowerBarRange,
				"Manpower bar range\nDefault=" + manpowerBarRange + "\nThe manpower bar is shown to players within this many blocks of the city bounds (0 = only inside the city).", 0, 256)
				.getInt();
		// Worked example with the defaults: 8 garrison units give 8 x 2.0 = 16. 3 units give 6,
		// which is raised to manpower_min 10.
		manpowerPerUnit = config.get("02_server_settings", "manpower_per_unit", manpowerPerUnit,
				"Manpower per garrison unit\nDefault=" + manpowerPerUnit + "\nStarting manpower of a city = number of units in its garrison when founded x this value (at least manpower_min).\nEach respawn of a killed unit costs 1 manpower.", 0, 100)
				.getDouble();
		manpowerMin = config.get("02_server_settings", "manpower_min", manpowerMin,
				"Minimum manpower\nDefault=" + manpowerMin + "\nMinimum starting manpower of a city.", 0, 10000)
				.getInt();
		manpowerRegenPerDay = config.get("02_server_settings", "manpower_regen_per_day", manpowerRegenPerDay,
				"Manpower regeneration\nDefault=" + manpowerRegenPerDay + "\nManpower a city regains every Minecraft day, up to its starting manpower, while it is not under siege.", 0, 10000)
				.getInt();
		// The bounds run from one second to one hour. With the default 600 (30 seconds) and 1
		// manpower per respawn, a city with 16 manpower replaces 16 deaths before it has to
		// regenerate.
		respawnDelayTicks = config.get("02_server_settings", "respawn_delay_ticks", respawnDelayTicks,
				"Respawn delay\nDefault=" + respawnDelayTicks + "\nTicks (20 per second) before a killed garrison unit respawns in its city.", 20, 72000)
				.getInt();
		announceSettlementChanges = config.get("02_server_settings", "announce_settlement_changes", announceSettlementChanges,
				"Announce fallen cities\nDefault=" + announceSettlementChanges + "\nIf true, all players are told in chat when a city falls because its leader died.")
				.getBoolean();
		// The array lists the accepted values. It must hold exactly the words the description
		// explains, or the config will offer values the description does not cover.
		fallenGarrison = config.get("02_server_settings", "fallen_garrison", fallenGarrison,
				"Garrison of a fallen city\nDefault=" + fallenGarrison + "\nWhat the remaining units of a city do when its leader dies (or the city is conquered):\nflee = they keep their faction and run away for bandit_flee_ticks without attacking, then stay where they are, without city\nbandits = like flee, but they join bandit_faction (they keep their equipment)\nstay = they stay where they are in their own faction, without city and without respawn\ndisband = they vanish",
				new String[]{"flee", "bandits", "stay", "disband"}).getString();
		occupationGarrison = config.get("02_server_settings", "occupation_garrison", occupationGarrison,
				"Occupation garrison\nDefault=" + occupationGarrison + "\nWhen a city is conquered, the attackers inside it become its garrison. If they are fewer than this, units of the\nwinning faction appear at once around the new governor up to this number. 0 = none.", 0, 100)
				.getInt();
		// Growth stops at the maximum the city had before the conquest, so with the default 1 a
		// city that fell from 40 to a garrison of 6 takes 34 days to recover.
		conqueredManpowerGrowthPerDay = config.get("02_server_settings", "conquered_manpower_growth_per_day", conqueredManpowerGrowthPerDay,
				"Conquered city growth\nDefault=" + conqueredManpowerGrowthPerDay + "\nA conquered city starts with the manpower of its new garrison. Every Minecraft day it is not under attack, its\nmaximum manpower grows by this much, up to the maximum the city had before the conquest. 0 = it never grows.", 0, 10000)
				.getInt();
		// With the default 1200 (one minute), a city that lost 6 units needs 6 minutes fully
		// loaded and not under attack to refill.
		reinforcementIntervalTicks = config.get("02_server_settings", "reinforcement_interval_ticks", reinforcementIntervalTicks,
				"Conquered city reinforcements\nDefault=" + reinforcementIntervalTicks + "\nTicks (20 per second) between two new recruits in a conquered city, until its garrison is back to the size it had\nbefore the conquest (units of occupation_unit_weights, no manpower cost). Only while the whole city is loaded and\nnot under attack. 0 = no reinforcements.", 0, 720000)
				.getInt();
		// With the default weights 3:2, the occupation garrison is on average 60% soldiers and 40%
		// archers.
		occupationUnitWeights = config.get("02_server_settings", "occupation_unit_weights", occupationUnitWeights,
				"Occupation units\nUnits of the occupation garrison, as npc type=weight (same types as raid_unit_weights).")
				.getStringList();
		banditFaction = config.get("02_server_settings", "bandit_faction", banditFaction,
				"Bandit faction\nDefault=" + banditFaction + "\nFaction the remaining units of a fallen city join with fallen_garrison=bandits. They keep their equipment.")
				.getString();
		// The default 6000 ticks is five minutes.
		banditFleeTicks = config.get("02_server_settings", "bandit_flee_ticks", banditFleeTicks,
				"Survivors flee\nDefault=" + banditFleeTicks + "\nTicks (20 per second) the survivors of a fallen city (fallen_garrison flee or bandits) run away from the city and\nfrom anyone close, without attacking anyone. Then they settle where they are. 0 = they never flee.", 0, 720000)
				.getInt();

		siegesEnabled = config.get("02_server_settings", "sieges_enabled", siegesEnabled,
				"Raids and sieges\nDefault=" + siegesEnabled + "\nIf true, factions at war (declared with /awrelation war) attack each other's cities near players: waves of\nattackers spawn near the city and march on its leader. Most attacks are raids (raid_* settings), some are full\nsieges with siege engines (full_siege_* settings). If false, attacks start only with /awsiege start.")
				.getBoolean();
		siegeCheckInterval = config.get("02_server_settings", "siege_check_interval", siegeCheckInterval,
				"Attack check interval\nDefault=" + siegeCheckInterval + "\nTicks (20 per second) between two checks for a new raid or siege. At each check at most one attack starts.", 20, 720000)
				.getInt();
		siegeChance = config.get("02_server_settings", "siege_chance", siegeChance,
				"Attack chance\nDefault=" + siegeChance + "\nChance (0.0 to 1.0) that a city that can be attacked is attacked (raid or full siege) at a check.", 0, 1)
				.getDouble();
		// The default 96 is more than siege_spawn_max_distance 60, so with the defaults the waves
		// appear inside the range of the player that allowed the attack.
		siegePlayerRange = config.get("02_server_settings", "siege_player_range", siegePlayerRange,
				"Siege player range\nDefault=" + siegePlayerRange + "\nOnly cities with a player within this many blocks of their center are besieged. Players within this range\nalso see the siege bar.", 16, 512)
				.getInt();
		// Days here are Minecraft days. With the default 2, a city rests 48000 ticks between
		// attacks.
		siegeCooldownDays = config.get("02_server_settings", "siege_cooldown_days", siegeCooldownDays,
				"Siege cooldown\nDefault=" + siegeCooldownDays + "\nMinecraft days after a raid or siege ends (or after the city is founded) before the city can be attacked again.", 0, 1000)
				.getInt();
		// With the default 1, at most one automatic attack is going on in the whole world at a
		// time. Commands still start others, and those also count against this limit.
		maxActiveSieges = config.get("02_server_settings", "max_active_sieges", maxActiveSieges,
				"Maximum attacks\nDefault=" + maxActiveSieges + "\nThe automatic check starts no new raid or siege while this many are going on in the whole world (on any city,\nthose started with /awsiege start included). /awsiege start itself is not limited. A city has one attack at a time.", 0, 100)
				.getInt();
		// The minimum of 20 ticks is one second. The default 300 gives 15 seconds of warning.
		siegeWarmupTicks = config.get("02_server_settings", "siege_warmup_ticks", siegeWarmupTicks,
				"Siege warm up\nDefault=" + siegeWarmupTicks + "\nTicks (20 per second) of warning before the first wave and between two waves.", 20, 72000)
				.getInt();
		// The minimum of 1200 ticks is one minute. The default 24000 is 20 minutes, one Minecraft
		// day.
		siegeMaxTicks = config.get("02_server_settings", "siege_max_ticks", siegeMaxTicks,
				"Siege duration\nDefault=" + siegeMaxTicks + "\nTicks (20 per second) after which a siege is lifted and its attackers leave. Time only runs while the city is loaded.", 1200, 720000)
				.getInt();
		siegeWaveStallTicks = config.get("02_server_settings", "siege_wave_stall_ticks", siegeWaveStallTicks,
				"Stalled wave\nDefault=" + siegeWaveStallTicks + "\nTicks (20 per second) a wave can go on without any attacker or defender killed. Then the wave withdraws and the\nnext one comes, or, after the last wave, the raid or siege is lifted. Time only runs while the city is loaded. 0 = never.", 0, 720000)
				.getInt();
		attackerClearFoliage = config.get("02_server_settings", "attacker_clear_foliage", attackerClearFoliage,
				"Attackers clear leaves\nDefault=" + attackerClearFoliage + "\nAttackers stuck in tree leaves (raids and sieges, melee and archers) clear the leaves around them and towards their target. Only leaves; needs the mobGriefing gamerule.")
				.getBoolean();
		// The accepted values none, siege and all must stay in step with the description text.
		attackerBreach = config.get("02_server_settings", "attacker_breach", attackerBreach,
				"Attackers break blocks\nDefault=" + attackerBreach + "\nMelee attackers that cannot get closer to the city leader for a few seconds break the block in front of them\n(walls, iron doors, gates), within breach_max_hardness and breach_block_blacklist, if the mobGriefing gamerule allows it.\nnone = never, siege = only in full sieges, all = in raids and full sieges.",
				new String[]{"none", "siege", "all"}).getString();
		// Same three values as attacker_breach, with the same meaning, but for building ladders
		// and bridges.
		attackerBuild = config.get("02_server_settings", "attacker_build", attackerBuild,
				"Attackers build ladders and bridges\nDefault=" + attackerBuild + "\nAttackers that cannot get closer to the city leader for a few seconds place ladders to climb a wall (when the leader is\nhigher) or planks to bridge a gap (as the raiders of MineColonies), if the mobGriefing gamerule allows it. Everything is\ntaken away when the siege ends. none = never, siege = only in full sieges, all = in raids and full sieges.",
				new String[]{"none", "siege", "all"}).getString();
		// The default 5.0 is exactly the hardness of an iron door, so iron doors can be broken
		// while obsidian (50) is out of reach. Obsidian is also in breach_block_blacklist.
		breachMaxHardness = config.get("02_server_settings", "breach_max_hardness", breachMaxHardness,
				"Breach hardness\nDefault=" + breachMaxHardness + "\nHardest block attackers can break (planks 2, cobblestone 2, stone bricks 1.5, iron door 5, obsidian 50).", 0, 100)
				.getDouble();
		// Worked example with the default 40: stone bricks (1.5) take 60 ticks (3 s), planks or
		// cobblestone (2) take 80 ticks (4 s), and an iron door (5) takes 200 ticks (10 s). The
		// one-second floor is 20 ticks, so with a value of 1 every block softer than 20 takes 20
		// ticks.
		breachTicksPerHardness = config.get("02_server_settings", "breach_ticks_per_hardness", breachTicksPerHardness,
				"Breach time\nDefault=" + breachTicksPerHardness + "\nTicks (20 per second) to break a block = its hardness x this value (at least 1 second).", 1, 2000)
				.getInt();
		breachBlockBlacklist = config.get("02_server_settings", "breach_block_blacklist", breachBlockBlacklist,
				"Unbreakable blocks\nBlocks attackers never break (registry names). Blocks with contents (chests, spawners...) are never broken anyway.")
				.getStringList();
		defenderPerimeterMargin = config.get("02_server_settings", "defender_perimeter_margin", defenderPerimeterMargin,
				"Defended perimeter\nDefault=" + defenderPerimeterMargin + "\nDuring a raid or siege the garrison goes after the attackers inside the city bounds grown by this many blocks.", 0, 128)
				.getInt();
		defenderResponseRange = config.get("02_server_settings", "defender_response_range", defenderResponseRange,
				"Defender response range\nDefault=" + defenderResponseRange + "\nOnly garrison units within this many blocks of an attacker go out to fight it; the others stay at their posts (fewer npcs computing long paths across large cities).", 8, 256)
				.getInt();
		defenderMaxPerAttacker = config.get("02_server_settings", "defender_max_per_attacker", defenderMaxPerAttacker,
				"Defenders per attacker\nDefault=" + defenderMaxPerAttacker + "\nAt most this many melee garrison units are sent after each attacker (archers on the walls shoot regardless).", 1, 64)
				.getInt();
		defenderGuardRadius = config.get("02_server_settings", "defender_guard_radius", defenderGuardRadius,
				"Leader guards\nDefault=" + defenderGuardRadius + "\nGarrison units whose post (home) is within this many blocks of the leader stay to guard it instead of going out.", 0, 128)
				.getInt();
		groupAlertRange = config.get("02_server_settings", "group_alert_range", groupAlertRange,
				"Group alert\nDefault=" + groupAlertRange + "\nWhen an attacker or a city unit is hurt, its companions within this many blocks without an enemy go after the one\nwho hurt it. 0 = off.", 0, 64)
				.getInt();
		// Both wave distances share the 8 to 112 bound. The defaults 40 and 60 give a
		// 20-block-wide ring around the leader.
		siegeSpawnMinDistance = config.get("02_server_settings", "siege_spawn_min_distance", siegeSpawnMinDistance,
				"Wave distance (minimum)\nDefault=" + siegeSpawnMinDistance + "\nMinimum distance in blocks from the city leader where waves spawn.", 8, 112)
				.getInt();
		siegeSpawnMaxDistance = config.get("02_server_settings", "siege_spawn_max_distance", siegeSpawnMaxDistance,
				"Wave distance (maximum)\nDefault=" + siegeSpawnMaxDistance + "\nMaximum distance in blocks from the city leader where waves spawn.", 8, 112)
				.getInt();
		announceSieges = config.get("02_server_settings", "announce_sieges", announceSieges,
				"Announce raids and sieges\nDefault=" + announceSieges + "\nIf true, all players are told in chat when a raid or siege starts and ends.")
				.getBoolean();

		// Shared by raid_unit_weights and full_siege_unit_weights, so both describe the same npc
		// type names.
		String unitTypes = "Units of the attacking faction in a wave, as npc type=weight. Types are the faction npc names without the\n'ancientwarfarenpc:' prefix: faction.soldier, faction.soldier.elite, faction.archer, faction.archer.elite,\nfaction.cavalry (mounted soldier, spawns with its horse), faction.mounted_archer.";
		// Worked example with the defaults: a city with 20 loaded units and 40 manpower gives 60 x
		// 0.1 = 6, and an attacking faction with 200 manpower adds 200 x 0.05 = 10, so 16. The
		// share cap is 0.2 x 200 = 40 and the limits are 10 to 30, so the raid stays at 16
		// attackers, in two waves of 8.
		raidStrengthRatio = config.get("02_server_settings", "raid_strength_ratio", raidStrengthRatio,
				"Raid size\nDefault=" + raidStrengthRatio + "\nTotal attackers of a raid = (garrison units loaded + manpower of the city) x this value\n+ (manpower of all the known cities of the attacking faction in the dimension) x raid_attacker_ratio, at most\nraid_attacker_share of that manpower, limited by raid_min_attackers and raid_max_attackers, and split into raid_waves waves.", 0, 100)
				.getDouble();
		raidAttackerRatio = config.get("02_server_settings", "raid_attacker_ratio", raidAttackerRatio,
				"Raid size: attacking faction\nDefault=" + raidAttackerRatio + "\nA raid also grows with the strength of the attacking faction: its manpower (all its known cities in the dimension, the ones\nof /awsettlement list) x this value is added to the attackers from raid_strength_ratio.", 0, 100)
				.getDouble();
		raidAttackerShare = config.get("02_server_settings", "raid_attacker_share", raidAttackerShare,
				"Raid size: most of the manpower\nDefault=" + raidAttackerShare + "\nA raid has at most this share of the manpower of the attacking faction as attackers (never less than raid_min_attackers),\nwhatever the strength of the besieged city: a weak faction cannot send a big raid.", 0, 100)
				.getDouble();
		raidMinAttackers = config.get("02_server_settings", "raid_min_attackers", raidMinAttackers,
				"Raid minimum attackers\nDefault=" + raidMinAttackers + "\nMinimum total number of attackers of a raid.", 1, 1000)
				.getInt();
		raidMaxAttackers = config.get("02_server_settings", "raid_max_attackers", raidMaxAttackers,
				"Raid maximum attackers\nDefault=" + raidMaxAttackers + "\nMaximum total number of attackers of a raid.", 1, 1000)
				.getInt();
		raidWaves = config.get("02_server_settings", "raid_waves", raidWaves,
				"Raid waves\nDefault=" + raidWaves + "\nNumber of waves of a raid. The next wave comes when the previous one is wiped out.", 1, 100)
				.getInt();
		// With the default weights 5:3:2, a raid is on average half soldiers, 30% archers and 20%
		// cavalry.
		raidUnitWeights = config.get("02_server_settings", "raid_unit_weights", raidUnitWeights,
				"Raid units\n" + unitTypes)
				.getStringList();
		fullSiegeShare = config.get("02_server_settings", "full_siege_share", fullSiegeShare,
				"Full siege share\nDefault=" + fullSiegeShare + "\nChance (0.0 to 1.0) that an automatic attack is a full siege instead of a raid, if the city had no full siege\nfor full_siege_cooldown_days. Only factions with at least one known city (in /awsettlement list) lay full sieges,\nthe others only raid.", 0, 1)
				.getDouble();
		// Full sieges have their own longer cooldown. Raids follow only siege_cooldown_days.
		fullSiegeCooldownDays = config.get("02_server_settings", "full_siege_cooldown_days", fullSiegeCooldownDays,
				"Full siege cooldown\nDefault=" + fullSiegeCooldownDays + "\nMinecraft days after a full siege ends (or after the city is founded) before the city can have another full siege.\nRaids can still come in the meantime.", 0, 1000)
				.getInt();
		// Worked example with the defaults, for the same city (60) and faction (200 manpower): 60
		// x 0.5 = 30, plus 200 x 0.3 = 60, gives 90. The share cap is 0.5 x 200 = 100 and the
		// maximum is 60, so the siege has 60 attackers, in four waves of 15, plus the engineers of
		// the engines.
		fullSiegeStrengthRatio = config.get("02_server_settings", "full_siege_strength_ratio", fullSiegeStrengthRatio,
				"Full siege size\nDefault=" + fullSiegeStrengthRatio + "\nTotal attackers of a full siege (siege engineers not counted) = (garrison units loaded + manpower) x this value,\nlimited by full_siege_min_attackers and full_siege_max_attackers, and split into full_siege_waves waves.", 0, 100)
				.getDouble();
		fullSiegeAttackerRatio = config.get("02_server_settings", "full_siege_attacker_ratio", fullSiegeAttackerRatio,
				"Full siege size: attacking faction\nDefault=" + fullSiegeAttackerRatio + "\nA full siege also grows with the strength of the attacking faction: (manpower of all its known cities in the dimension,\nthe ones of /awsettlement list) x this value is added to the attackers from full_siege_strength_ratio, before the limits\nfull_siege_min_attackers and full_siege_max_attackers. 0 = only the strength of the city counts. Raids are not affected.", 0, 100)
				.getDouble();
		fullSiegeAttackerShare = config.get("02_server_settings", "full_siege_attacker_share", fullSiegeAttackerShare,
				"Full siege size: most of the manpower\nDefault=" + fullSiegeAttackerShare + "\nA full siege has at most this share of the manpower of all the known cities of the attacking faction in the dimension as\nattackers (but never less than full_siege_min_attackers), whatever the strength of the besieged city: a weak faction cannot\nsend a big army. 0.5 = half of its manpower. Raids are not affected.", 0, 100)
				.getDouble();
		fullSiegeMinAttackers = config.get("02_server_settings", "full_siege_min_attackers", fullSiegeMinAttackers,
				"Full siege minimum attackers\nDefault=" + fullSiegeMinAttackers + "\nMinimum total number of attackers of a full siege.", 1, 1000)
				.getInt();
		fullSiegeMaxAttackers = config.get("02_server_settings", "full_siege_max_attackers", fullSiegeMaxAttackers,
				"Full siege maximum attackers\nDefault=" + fullSiegeMaxAttackers + "\nMaximum total number of attackers of a full siege.", 1, 1000)
				.getInt();
		fullSiegeWaves = config.get("02_server_settings", "full_siege_waves", fullSiegeWaves,
				"Full siege waves\nDefault=" + fullSiegeWaves + "\nNumber of waves of a full siege.", 1, 100)
				.getInt();
		// The default weights add up to 14, so for example soldiers are 3 in 14 of a full siege.
		fullSiegeUnitWeights = config.get("02_server_settings", "full_siege_unit_weights", fullSiegeUnitWeights,
				"Full siege units\n" + unitTypes)
				.getStringList();
		fullSiegeEngines = config.get("02_server_settings", "full_siege_engines", fullSiegeEngines,
				"Siege engines\nDefault=" + fullSiegeEngines + "\nSiege engines brought by a full siege, each manned by a siege engineer of the attacking faction. They come with\nthe first wave and stay until the siege ends. Their shots break blocks if shots_destroys_blocks is true in the\nAncient Warfare vehicle config.", 0, 20)
				.getInt();
		// With the default weights 3:1:2, each engine is a catapult one time in two, a trebuchet
		// one time in six and a ballista one time in three.
		fullSiegeEngineTypes = config.get("02_server_settings", "full_siege_engine_types", fullSiegeEngineTypes,
				"Siege engine types\nSiege engines of a full siege, as vehicle type=weight. Types (Ancient Warfare vehicle config names): catapult_mobile,\ncatapult_mobile_turret, catapult_stand, catapult_stand_turret, trebuchet_mobile, trebuchet_stand, trebuchet_stand_turret,\nballista_mobile, ballista_mobile_turret, ballista_stand, ballista_stand_turret, cannon_mobile, cannon_stand, hwacha.")
				.getStringList();
		fullSiegeEngineLevel = config.get("02_server_settings", "full_siege_engine_level", fullSiegeEngineLevel,
				"Siege engine material level\nDefault=" + fullSiegeEngineLevel + "\nMaterial level of the siege engines (0 = weakest).", 0, 10)
				.getInt();
		// The default 40 equals siege_spawn_min_distance, so with the defaults the engines stand
		// at the inner edge of the ring where waves spawn.
		fullSiegeEngineDistance = config.get("02_server_settings", "full_siege_engine_distance", fullSiegeEngineDistance,
				"Siege engine distance\nDefault=" + fullSiegeEngineDistance + "\nDistance in blocks from the city leader where siege engines are placed, on the side the first wave comes from.", 8, 112)
				.getInt();
		// Same cleanup for five keys that no field here reads; the raid_* and full_siege_*
		// settings above are the ones read.
		for (String obsolete : new String[]{"siege_strength_ratio", "siege_min_attackers", "siege_max_attackers", "siege_waves", "siege_unit_weights"}) {
			config.getCategory("02_server_settings").remove(obsolete);
		}

		renderLeaderLabel = config.get("03_client_settings", "render_leader_label", renderLeaderLabel,
				"Render leader label\nDefault=" + renderLeaderLabel + "\nIf true, faction leaders show a 'Leader of the ...' label above their head, even when nameplates are disabled.")
				.getBoolean();
		// Used only when render_leader_label is true. The lower bound of 1 keeps the label from
		// being set to an empty range.
		leaderLabelRange = config.get("03_client_settings", "leader_label_range", leaderLabelRange,
				"Leader label range\nDefault=" + leaderLabelRange + "\nMaximum distance in blocks at which the leader label is shown.", 1, 64)
				.getInt();
	}

	//### SERVER-SIDE SETTINGS ###

	/** If players can pledge allegiance to a faction by talking to its leaders. */
	public static boolean membershipEnabled = true;
	/** Minimum standing with a faction to pledge allegiance to it. */
	public static int joinMinStanding = 0;
	/** Standing a player gets with a faction on joining. */
	public static int memberStanding = 100;
	/** If members inherit the standings of their faction (enemies, allies...). */
	public static boolean memberInheritStandings = true;
	/** Highest standing a member keeps with the enemies of its faction. */
	public static int memberEnemyStanding = -100;
	/** A player joining a world for the first time starts with standing 0 with every faction. */
	public static boolean newPlayerNeutralStandings = true;
	/** Faction whose look, units and dialogues a new player kingdom uses by default. */
	public static String kingdomDefaultCulture = "empire";
	/** If the first town hall a player places founds a kingdom of their own. */
	public static boolean kingdomsEnabled = true;
	/** Coins a member earns for serving in a raid. */
	public static int serviceWageRaid = 3;
	/** Coins a member earns for serving in a full siege. */
	public static int serviceWageSiege = 8;
	/** The Ancient Warfare coin wages are paid in (copper / silver / gold / ancient). */
	public static String serviceWageCoin = "gold";
	/** Fraction of its maximum manpower a kingdom city adds to its capital when conquered or when it grows. */
	public static double kingdomTributeRatio = 0.5;
	/** Coins a city collects every Minecraft day for each point of its own maximum manpower. */
	public static double cityTaxPerManpower = 0.05;
	/** Most days of taxes a city keeps in its treasury. */
	public static int cityTaxMaxDays = 14;
	/** If the owner of a kingdom can recruit and train the soldiers of its cities. */
	public static boolean recruitingEnabled = true;
	/** Coins to recruit one soldier at a governor of a kingdom city. */
	public static int recruitCost = 1;
	/** Most recruits hired at once. */
	public static int recruitMaxPerOrder = 10;
	/** Level to train a soldier to tier 2. */
	public static int upgradeLevelTier2 = 3;
	/** Level to train a soldier to tier 3. */
	public static int upgradeLevelTier3 = 6;
	/** Coins to train a soldier to tier 2. */
	public static int upgradeCostTier2 = 5;
	/** Coins to train a soldier to tier 3. */
	public static int upgradeCostTier3 = 12;
	/** Equipment of a new recruit (slot=item). */
	public static String[] recruitTier1Equipment = new String[]{"mainhand=minecraft:wooden_sword", "head=minecraft:leather_helmet"};
	/** Equipment given when a soldier is trained to tier 2. */
	public static String[] recruitTier2Equipment = new String[]{"mainhand=minecraft:iron_sword", "head=minecraft:chainmail_helmet", "chest=minecraft:chainmail_chestplate", "legs=minecraft:chainmail_leggings", "feet=minecraft:chainmail_boots"};
	/** Equipment given when a soldier is trained to tier 3. */
	public static String[] recruitTier3Equipment = new String[]{"mainhand=minecraft:iron_sword", "offhand=minecraft:shield", "head=minecraft:iron_helmet", "chest=minecraft:iron_chestplate", "legs=minecraft:iron_leggings", "feet=minecraft:iron_boots"};
	/** Factions a kingdom owner can choose as culture (empty = every faction that is not an eternal enemy). */
	public static String[] kingdomCultures = new String[0];
	/** Half the side of the square city founded around a town hall. */
	public static int kingdomRadius = 64;
	/** Minimum distance between the centers of two cities of a kingdom. */
	public static int kingdomCityMinDistance = 128;
	/** Manpower of a new kingdom city, before manpower_per_unit for each soldier of the player inside it is added. */
	public static int kingdomStartManpower = 20;
	/** Garrison size up to which recruits of the kingdom come to a kingdom city (0 = none). */
	public static int kingdomGarrison = 6;
	/** Days of truce a new kingdom starts with. */
	public static int kingdomGraceDays = 10;
	/** Chance, at each check, that an enemy at war attacks a city of a player kingdom (defensive campaign). */
	public static double kingdomAttackChance = 0.1;
	/** Lowest standing a member keeps with the allies of its faction. */
	public static int memberAllyStanding = 50;
	/** If a member leaves its faction when its faction is left without cities. */
	public static boolean leaveWhenFactionGone = true;
	/** If a player is expelled for killing a member of its faction. */
	public static boolean expelOnKillingOwnFaction = true;
	/** Standing a player loses when expelled from its faction. */
	public static int expelStandingPenalty = 50;
	/** Distance in blocks from a faction leader to join its faction. */
	public static int leaderJoinRange = 8;
	/** Range in blocks in which faction npcs tell the player where their leader is (0 = off). */
	public static int leaderDirectionsRange = 64;
	/** Chance that a friendly faction npc tells the player where their leader is when spoken to. */
	public static double leaderDirectionsChance = 0.25;
	/** If relation changes are announced in chat. */
	public static boolean announceRelationChanges = true;
	/** If joins, leaves and expulsions are announced in chat. */
	public static boolean announceMembershipChanges = true;

	/** If the combat npcs of the player join the assault when it takes part in the assault of its faction. */
	public static boolean armiesEnabled = true;
	/** Range in blocks within which the player's own combat npcs following it (shift + right click) join an assault it takes part in. */
	public static int armyOwnedNpcRange = 32;

	/** If members of a faction are called to arms for the campaigns of their faction. */
	public static boolean serviceEnabled = true;
	/** Ticks between two checks for a new campaign (attack of the faction of an online member, or on a city of its faction). */
	public static int serviceCheckInterval = 2400;
	/** Chance that a campaign is started for an online member that was not called. */
	public static double campaignChance = 0.1;
	/** Chance that a campaign is an attack of the member's faction (else an enemy attacks its cities). */
	public static double campaignOffenseShare = 0.5;
	/** Distance to the call: campaigns are on cities within this range, members within it are called. */
	public static int serviceCallRange = 1500;
	/** Base number of ticks a campaign waits for a called player. */
	public static int serviceMusterTicks = 2400;
	/** Ticks added to the muster per block between the city and the farthest called player. */
	public static int serviceMusterTicksPerBlock = 6;
	/** Longest muster in ticks, whatever the distance. */
	public static int serviceMusterMaxTicks = 36000;
	/** Distance in blocks from the city leader within which a called player begins the campaign. */
	public static int serviceMusterRange = 96;
	/** Blocks outside the city bounds where the players called to a campaign gather. */
	public static int serviceMusterMargin = 24;
	/** Distance to the muster point at which a player begins a campaign. */
	public static int serviceMusterPointRange = 16;
	/** Ticks between two reminders to a called player (0 = no reminders). */
	public static int serviceReminderTicks = 2400;
	/** Distance in blocks from the city leader within which a called player is taking part in a campaign. */
	public static int servicePresenceRange = 96;
	/** Ticks a called player must take part in a campaign to have served. */
	public static int serviceMinPresenceTicks = 1200;
	/** Standing gained for answering a call (0 = none). */
	public static int serviceRewardStanding = 10;
	/** Standing lost for a missed call, times the strikes of the player. */
	public static int serviceMissPenalty = 25;
	/** Strikes a player gets for missed calls before being expelled (0 = never). */
	public static int serviceMaxStrikes = 3;
	/** Minecraft days without a miss after which a strike of the player is forgiven (0 = never). */
	public static int serviceStrikeDecayDays = 7;
	/** If players who went offline during a campaign are excused (no strike). */
	public static boolean serviceExcuseOffline = true;
	/** Standing a member gains with its faction for each enemy it kills during the attacks it serves in. */
	public static int serviceKillRewardStanding = 1;
	/** Most kills rewarded per member and per attack. */
	public static int serviceKillRewardCap = 10;
	/** Standing a member loses when a faction npc sees it try to open a loot chest of its faction, without the trust needed. */
	public static int chestTheftPenalty = 5;
	/** Ticks between two penalties for the same player, so that clicking repeatedly does not take all its standing. */
	public static int chestTheftCooldownTicks = 600;
	/** Manpower a city loses when nobody defends it = attackers of the campaign x this value. */
	public static double servicePlunderRatio = 0.5;
	/** War exhaustion a faction gets when one of its cities is plundered. */
	public static int exhaustionCityPlundered = 15;
	/** Standing needed to propose a raid (attack on an enemy city at war) to the ruler of one of your own cities. */
	public static int campaignProposalStanding = 120;
	/** Standing needed to propose a full siege instead (only if the city had no full siege for full_siege_cooldown_days). */
	public static int campaignProposalSiegeStanding = 180;
	/** Minecraft days before the same member can propose another campaign after one was accepted. */
	public static int campaignProposalCooldownDays = 1;
	/** Minecraft days a city must have gone without a full siege before a member can propose one. */
	public static int campaignProposalSiegeCooldownDays = 1;
	/** Fraction of the standing needed to propose that a lost campaign costs its proposer (0 = no penalty). */
	public static double campaignProposalFailureRatio = 0.5;
	/** If a leader with a dialogue to offer opens a GUI instead of showing clickable texts in chat. */
	public static boolean dialogueGui = true;
	/** If the npcs of a faction let its members open the loot chests of its structures. */
	public static boolean factionChestsEnabled = true;
	/** Standing needed with a faction to open the loot chests of the structures it owns, in front of its npcs. */
	public static int chestTrustStanding = 150;
	/** Ticks a player that served in the attack that conquered a city can open all its chests, in war booty (0 = never). */
	public static int chestPlunderTicks = 12000;
	/** If factions at war can make peace and ally in the course of the world (they still fight their eternal enemies). */
	public static boolean diplomacyEnabled = true;
	/** Factions that never make peace nor ally with anyone. */
	public static String[] eternalEnemies = new String[]{"brigand", "pirate", "monster", "beast", "undead", "demon", "vampire"};
	/** War exhaustion a faction gets when one of its npcs is killed by the enemy. */
	public static int exhaustionUnitKilled = 1;
	/** War exhaustion a faction gets when one of its leaders is killed by the enemy. */
	public static int exhaustionLeaderKilled = 10;
	/** War exhaustion a faction gets when the enemy conquers one of its cities (see peace_exhaustion). */
	public static int exhaustionCityLost = 40;
	/** War exhaustion the attacking faction gets when its raid or siege is repelled or lifted. */
	public static int exhaustionAttackFailed = 10;
	/** War exhaustion each side of a war recovers per Minecraft day. */
	public static int exhaustionDecayPerDay = 1;
	/** Most background war exhaustion each side of a war gains per Minecraft day (random from 0). */
	public static int backgroundExhaustionPerDay = 2;
	/** Minimum length of a war in Minecraft days before peace is possible. */
	public static int minWarDays = 3;
	/** War exhaustion level allowing peace (see peace_chance_per_day). */
	public static int peaceExhaustion = 30;
	/** Chance per Minecraft day of peace once allowed by the war exhaustion. */
	public static double peaceChancePerDay = 0.25;
	/** Minecraft days a peace or the end of an alliance forbids a war and a new alliance. */
	public static int truceDays = 5;
	/** Chance per Minecraft day that two rival factions at peace go to war again. */
	public static double warChancePerDay = 0.05;
	/** A faction already at war with this many factions does not start a new war. */
	public static int maxWars = 3;
	/** Chance per Minecraft day that two factions with a common enemy at peace ally. */
	public static double allianceChancePerDay = 0.05;
	/** Most alliances a faction can have. */
	public static int maxAlliances = 2;
	/** Chance per Minecraft day that an ally joins a faction at war with one of its enemies. */
	public static double allianceJoinWarChance = 0.2;
	/** Chance per Minecraft day that an alliance without common enemies ends. */
	public static double allianceBreakChancePerDay = 0.1;
	/** Minimum length of an alliance in Minecraft days. */
	public static int allianceMinDays = 5;
	/** Distance in blocks from a player that triggers structure spawners (0 = the range of each template). */
	public static int spawnerMinPlayerRange = 128;
	/** Ticks an Ancient Warfare npc reuses a recent path answer instead of searching (0 = always search). */
	public static int pathCacheTicks = 10;
	/** Path searches per tick before a similar recent answer is reused instead of searched (0 = no limit). */
	public static int pathBudgetPerTick = 40;
	/** If an npc that already walks a path waits for its new one instead of searching at once when the budget is spent. */
	public static boolean pathQueue = true;
	/** If the paths found are kept for a minute, an npc going to the same place reuses part of them. */
	public static boolean pathSharedCache = true;
	/** Ticks between two searches for an enemy by an Ancient Warfare npc without a target (0 = as Ancient Warfare). */
	public static int targetScanInterval = 10;
	/** Generated structures whose spawners create at least this many units of a faction get the leader they lack (0 = never). */
	public static int structureAutoLeaderMinUnits = 5;
	/** If a city whose leader vanished (at least 3 checks while its position is loaded) raises a new one there. */
	public static boolean replaceMissingLeader = true;
	/** Manpower a city pays to replace a vanished leader. */
	public static int missingLeaderManpowerCost = 10;
	/** If a full siege costs the attacking faction one manpower for each attacker, taken from all its cities. */
	public static boolean siegeLeviesEnabled = true;
	/** Share of its maximum manpower a full siege never takes out from an attacking faction. */
	public static double siegeLevyFloor = 0.5;
	/** Fraction of the attacker levy a faction gets back, at random, after a lost siege. */
	public static double siegeLevyLossRefund = 0.2;
	/** Range in blocks around a player for the 'select' command baton action. */
	public static int batonSelectRange = 24;
	/** At most this many npcs are added to the group of a command baton at once. */
	public static int batonMaxUnits = 64;
	/** Ticks during which npcs commanded to retreat come back to the player instead of attacking. */
	public static int batonRetreatTicks = 100;
	/** If structure spawners also create their npcs for players in creative mode (useful for testing). */
	public static boolean spawnersTriggerInCreative = false;
	/** If every faction leader founds a city with the faction npcs around it. */
	public static boolean settlementsEnabled = true;
	/** City radius (blocks) used when a leader is outside any Ancient Warfare town or structure. */
	public static int settlementDefaultRadius = 48;
	/** If cities of Ancient Warfare towns and structures take the bounds of what surrounds their leader. */
	public static boolean settlementUseStructureBounds = true;
	/** Distance in blocks to a player under which a structure with a leader becomes a city without the leader (0 = wait for it). */
	public static int settlementFoundRange = 192;
	/** If players near a city see the boss bar with its remaining manpower. */
	public static boolean manpowerBarEnabled = true;
	/** Distance in blocks outside the city bounds at which the manpower bar is shown (0 = only inside). */
	public static int manpowerBarRange = 16;
	/** Starting manpower of a city = units in its garrison when founded x this value. */
	public static double manpowerPerUnit = 2.0;
	/** Minimum starting manpower of a city. */
	public static int manpowerMin = 10;
	/** Manpower a city regains per Minecraft day while not under siege. */
	public static int manpowerRegenPerDay = 1;
	/** Ticks before a killed garrison unit respawns in its city (each respawn costs 1 manpower). */
	public static int respawnDelayTicks = 600;
	/** If the fall of cities is announced in chat. */
	public static boolean announceSettlementChanges = true;
	/** What the units of a fallen city do (flee / bandits / stay / disband). */
	public static String fallenGarrison = "flee";
	/** Fewest units in a conquered city after the conquest: the attackers inside it become its garrison; under this, units of the winner come. 0 = none. */
	public static int occupationGarrison = 6;
	/** Maximum manpower a conquered city gains per Minecraft day (from its new garrison), up to what it had before. 0 = no growth. */
	public static int conqueredManpowerGrowthPerDay = 1;
	/** Ticks between two reinforcements in a conquered city that is fully loaded and not under attack (0 = none). */
	public static int reinforcementIntervalTicks = 1200;
	/** Units of the occupation garrison, as npc type=weight. */
	public static String[] occupationUnitWeights = new String[]{"faction.soldier=3", "faction.archer=2"};
	/** Faction the remaining units of a fallen city join with fallen_garrison=bandits. */
	public static String banditFaction = "brigand";
	/** Ticks the survivors of a fallen city stay fleeing before settling (0 = they never flee). */
	public static int banditFleeTicks = 6000;
	/** If raids and sieges run between cities of factions at war. */
	public static boolean siegesEnabled = true;
	/** Ticks between two checks for a new raid or siege. */
	public static int siegeCheckInterval = 2400;
	/** Chance that a city that can be attacked is attacked at a check. */
	public static double siegeChance = 0.25;
	/** A city is besieged only with a player within this range of its center. */
	public static int siegePlayerRange = 96;
	/** Minecraft days a city is safe from raids and sieges after one ends (or after it is founded). */
	public static int siegeCooldownDays = 2;
	/** No new raid or siege while this many are going on in the whole world. */
	public static int maxActiveSieges = 1;
	/** Ticks of warning before the first wave and between two waves. */
	public static int siegeWarmupTicks = 300;
	/** Ticks after which a siege is lifted and its attackers leave. */
	public static int siegeMaxTicks = 24000;
	/** Ticks a wave can go on without anybody killed before it withdraws (0 = never). */
	public static int siegeWaveStallTicks = 6000;
	/** If attackers stuck in tree leaves (raids and sieges) clear the leaves around them. */
	public static boolean attackerClearFoliage = true;
	/** When melee attackers break blocks blocking them: none / siege (full sieges only) / all. */
	public static String attackerBreach = "siege";
	/** When attackers build ladders and bridges to reach the leader: none / siege (full sieges only) / all. */
	public static String attackerBuild = "siege";
	/** Hardest block attackers can break (planks 2, stone bricks 1.5, iron door 5, obsidian 50). */
	public static double breachMaxHardness = 5.0;
	/** Ticks per point of hardness to break a block. */
	public static int breachTicksPerHardness = 40;
	/** Blocks attackers never break (registry names). */
	public static String[] breachBlockBlacklist = new String[]{"minecraft:bedrock", "minecraft:obsidian", "minecraft:beacon"};
	/** Blocks around the bounds in which the garrison goes after an attacker. */
	public static int defenderPerimeterMargin = 24;
	/** Garrison units whose post is within this range of the leader stay to guard it. 0 = none. */
	public static int defenderGuardRadius = 10;
	/** Distance in blocks at which a garrison unit responds to an attacker. */
	public static int defenderResponseRange = 48;
	/** At most this many melee garrison units are sent after one attacker. */
	public static int defenderMaxPerAttacker = 4;
	/** Blocks at which an attacked or hurt unit of a group alerts its companions without an enemy. 0 = off. */
	public static int groupAlertRange = 16;
	/** Minimum distance from the leader for wave spawns. */
	public static int siegeSpawnMinDistance = 40;
	/** Maximum distance from the leader for wave spawns. */
	public static int siegeSpawnMaxDistance = 60;
	/** If raids and sieges are announced in chat. */
	public static boolean announceSieges = true;
	/** Raid size = (garrison units + manpower of the city) x this value... */
	public static double raidStrengthRatio = 0.1;
	/** ...+ manpower of the attacking faction x this value. */
	public static double raidAttackerRatio = 0.05;
	/** At most this share of the manpower of the attacking faction in a raid. */
	public static double raidAttackerShare = 0.2;
	/** Min raid attackers. */
	public static int raidMinAttackers = 10;
	/** Max raid attackers. */
	public static int raidMaxAttackers = 30;
	/** Number of waves in a raid. */
	public static int raidWaves = 2;
	/** Raid attackers, as npc type=weight. */
	public static String[] raidUnitWeights = new String[]{"faction.soldier=5", "faction.archer=3", "faction.cavalry=2"};
	/** Chance that an automatic attack is a full siege instead of a raid. */
	public static double fullSiegeShare = 0.1;
	/** Minecraft days after a full siege ends before the city can have another full siege. */
	public static int fullSiegeCooldownDays = 20;
	/** Full siege size = (garrison units + manpower of the city) x this value... */
	public static double fullSiegeStrengthRatio = 0.5;
	/** ...+ manpower of the attacking faction x this value (added before the limits below). */
	public static double fullSiegeAttackerRatio = 0.3;
	/** At most this share of the manpower of the attacking faction in a full siege. */
	public static double fullSiegeAttackerShare = 0.5;
	/** Min full siege attackers (siege engineers not included). */
	public static int fullSiegeMinAttackers = 10;
	/** Max full siege attackers. */
	public static int fullSiegeMaxAttackers = 60;
	/** Number of waves in a full siege (the first brings the siege engines). */
	public static int fullSiegeWaves = 4;
	/** Full siege attackers, as npc type=weight. */
	public static String[] fullSiegeUnitWeights = new String[]{"faction.soldier=3", "faction.archer=3", "faction.soldier.elite=3", "faction.archer.elite=2", "faction.cavalry=2", "faction.mounted_archer=1"};
	/** Siege engines brought by a full siege (0 = none). */
	public static int fullSiegeEngines = 4;
	/** Siege engines of a full siege, as vehicle type=weight. */
	public static String[] fullSiegeEngineTypes = new String[]{"catapult_mobile=3", "trebuchet_mobile=1", "ballista_mobile=2"};
	/** Material level of the siege engines (0 = weakest). */
	public static int fullSiegeEngineLevel = 1;
	/** Distance in blocks from the leader where siege engines are placed. */
	public static int fullSiegeEngineDistance = 40;

	//### CLIENT-SIDE SETTINGS ###

	/** Show a 'Leader of the ...' label above faction leaders, even with nameplates disabled. */
	public static boolean renderLeaderLabel = true;
	/** Distance in blocks at which the leader label is shown. */
	public static int leaderLabelRange = 24;
}
