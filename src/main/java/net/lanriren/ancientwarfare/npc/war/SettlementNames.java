/*
 * Builds random settlement names by joining a prefix and a suffix picked from word lists chosen by
 * a faction's culture, and avoids names already held by existing settlements. A static initializer
 * fills a culture-to-Style map once, and generate looks up the style for the faction (falling back
 * to a generic style). It then draws candidates until one passes the case-insensitive isUsed
 * check. The map and word lists are shared static state; only the static block writes the map.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.lanriren.ancientwarfare.npc.faction.Kingdoms;

public class SettlementNames
{
/**
 * Private constructor: every member is static, so there is never a reason to create an instance.
 */
private SettlementNames(){}

/**
 * Fallback style, used when a faction's culture has no entry and as the second phase of generate;
 * its 42 prefixes and 24 suffixes give 1008 combinations.
 */
private static final Style GENERIC = new Style(new String[]{"Ash","Black","Bram","Brook","Cold","Crow","Dun","Eagle","Elder","Fair","Fern","Frost","Glen","Gold","Grey","Hart","Hawk","High","Iron","Kings","Lion","Long","Marsh","Mill","Moon","North","Oak","Raven","Red","Rose","Salt","Silver","South","Stag","Stone","Storm","Thorn","Wolf","West","White","Wild","Winter"},
        new String[]{"burg","bury","crest","dale","fell","ford","gard","gate","haven","helm","hold","holm","keep","mere","moor","mouth","reach","stead","ton","vale","wall","watch","wick","wood"});
/**
 * Keyed by the culture string returned by Kingdoms.cultureOf; a culture with no key here falls
 * back to GENERIC.
 */
private static final Map<String,Style> STYLES = new HashMap<>();
/**
 * Random draws tried per phase before moving on; draws repeat with replacement, so 50 attempts do
 * not guarantee that every combination is tried.
 */
private static final int ATTEMPTS = 50;

/**
 * Registering the same culture key twice would overwrite the earlier entry, since style uses
 * Map.put.
 */
static
{
	// Prefixes and suffixes are concatenated with no separator, e.g. "Kaiser" + "stadt" gives
	// "Kaiserstadt".
	style("empire",new String[]{"Alt","Alten","Eisen","Falken","Grun","Hoch","Kaiser","Konig","Linden","Marien","Rosen","Sigmar","Stahl","Talab","Wald","Weiss"},new String[]{"burg","dorf","feld","hausen","heim","hof","stadt","stein","tal","wald"});
	style("reiksgard",new String[]{"Adler","Drachen","Eber","Greif","Hammer","Helden","Kron","Lowen","Reiks","Ritter","Schwert","Wolfen"},new String[]{"burg","feste","gard","hall","hold","mark","stadt","turm","wacht"});
	style("norska",new String[]{"Bjorn","Drak","Frey","Grim","Hrafn","Jarl","Kval","Rag","Sig","Skjold","Thor","Ulf","Ygg"},new String[]{"by","fjord","gard","heim","holm","nes","stad","vik","vold"});
	style("icelord",new String[]{"Blizz","Frost","Frozen","Glacier","Hail","Ice","Rime","Snow","Winter"},new String[]{"crown","fang","hold","peak","spire","throne","tomb","veil","wall"});
	style("sarkonid",new String[]{"Al Khar","Al Sah","Bah","Dar","Jab","Kha","Mar","Qas","Sar","Zah"},new String[]{"abad","afar","ahir","akand","ara","id","ira","oum","ra","uk"});
	style("ishtari",new String[]{"Ash","Bab","Ish","Kish","Lag","Mar","Nin","Sip","Ur","Zak"},new String[]{"alum","anna","aru","eba","ilim","ish","uruk","ush","uz"});
	style("xoltec",new String[]{"Atzca","Chal","Coyo","Huex","Itza","Mazat","Ocot","Quetza","Tena","Tlax","Xoch","Zacat"},new String[]{"can","co","lan","pan","pec","tepec","titlan","tlan","zinco"});
	style("zamurai",new String[]{"Aka","Fuji","Hana","Kami","Kawa","Kuro","Matsu","Mori","Shiro","Taka","Yoshi"},new String[]{"bara","gawa","hama","jima","kawa","mura","oka","saki","yama","zaki"});
	style("shakayana",new String[]{"Ama","Chandra","Deva","Indra","Kesh","Mahi","Raja","Shan","Surya","Vara"},new String[]{"bad","garh","nagar","pur","puram","sthan","vati","wada"});
	style("rakshasa",new String[]{"Asura","Kali","Krura","Naga","Pishacha","Ravan","Vetal"},new String[]{"garh","kot","lanka","pur","puri","sthan"});
	style("zimba",new String[]{"Bwa","Dodo","Ka","Kili","Mamba","Nya","Simba","Tanga","Uzi","Zambe"},new String[]{"bari","kanda","ma","mbe","ndu","nga","ri","si","wezi"});
	// Suffixes that begin with a space produce two-word names, e.g. "Bison" + " Camp" gives "Bison
	// Camp".
	style("buffloka",new String[]{"Bison","Buffalo","Dust","Grass","Horn","Plains","Sky","Thunder","Wind"},new String[]{" Camp"," Hills"," Hoof"," Lodge"," Rock"," Run"," Springs"});
	// The "-tree" suffix makes a hyphenated name, e.g. "Vine-tree", while the spaced ones give
	// names like "Kong Falls".
	style("kong",new String[]{"Banana","Canopy","Kong","Liana","Mighty","Skull","Thunder","Vine"},new String[]{" Peak"," Rock"," Summit"," Temple","-tree"," Falls"," Jungle"});
	style("amazon",new String[]{"Anti","Hippo","Kalli","Lysi","Melan","Penthe","Themi","Thera"},new String[]{"ia","kyra","lis","nike","polis","scyra","thea"});
	style("minossian",new String[]{"Akro","Amni","Gor","Ida","Knos","Laby","Mali","Phais","Taur"},new String[]{"kion","nos","os","polis","ria","sos","thos","tyr"});
	style("orc",new String[]{"Bol","Dush","Gor","Grash","Krag","Lug","Mog","Snag","Ugg","Zog"},new String[]{"bag","dush","gash","gor","grim","kul","mash","nak","rot","ug"});
	style("barbarian",new String[]{"Dun","Grun","Hrot","Kar","Krom","Rath","Skar","Thul","Vor"},new String[]{"agh","dor","gar","hold","mor","rak","rath","skar"});
	style("dwarf",new String[]{"Bar","Dur","Grim","Khaz","Kar","Mor","Thor","Zir","Gund","Bael"},new String[]{"abad","dum","grund","hold","kar","mund","nar","rak","zul"});
	style("elf",new String[]{"Ael","Cel","Eld","Ith","Lor","Mith","Sil","Thal","Vael","Yll"},new String[]{"anor","dor","ellas","ithil","lond","loth","mir","quessir","rien","thil"});
	style("hobbit",new String[]{"Bag","Bramble","Brandy","Bywater","Green","Hobble","Little","Mossy","Puddle","Tuck"},new String[]{"borough","bottom","by","combe","end","hill","hollow","ton"});
	style("nogg",new String[]{"Bumble","Goose","Lower","Muddle","Nogg","Piddle","Plum","Turnip","Upper","Wobble"},new String[]{"bottom","bury","combe","ford","puddle","stow","ton","wallop","wick"});
	style("gnome",new String[]{"Bolt","Cog","Fizz","Gear","Gimble","Sprocket","Tinker","Whistle"},new String[]{"burrow","dell","ton","warren","widget","works"});
	style("gremlin",new String[]{"Crank","Gnash","Grizzle","Nib","Scrap","Snik","Twitch"},new String[]{"burrow","hole","nook","pit","warren"});
	style("ent",new String[]{"Ancient","Bark","Bough","Elder","Moss","Old","Root","Thorn","Willow"},new String[]{"grove","hollow","root","shade","wald","wood"});
	style("giant",new String[]{"Bould","Grond","Hruk","Jot","Krag","Thrum","Ymir"},new String[]{"fell","heim","holt","peak","stone","throne"});
	style("smingol",new String[]{"Bog","Damp","Gollum","Mire","Slink","Sneak","Squelch"},new String[]{"cave","hole","mire","pool","puddle","tunnel"});
	style("mindflayer",new String[]{"Ilith","Kth","Nhal","Qor","Thul","Vhor","Xth","Zhul"},new String[]{"aar","eth","ith","lith","oth","ulun","yrr"});
	style("guild",new String[]{"Coin","Copper","Gilded","Golden","Ledger","Market","Merchant","Silver","Trade"},new String[]{"bridge","cross","gate","hall","port","row","ton","wharf"});
	style("sealsker",new String[]{"Brine","Fin","Kelp","Seal","Selk","Skerry","Surf","Tide"},new String[]{"haven","holm","rock","skerry","strand","voe","wick"});
	style("vyncan",new String[]{"Bryn","Caer","Llan","Pen","Tal","Tre","Vyn","Ystrad"},new String[]{"dinas","fawr","gwyn","mawr","nant","wen","y"});
	style("lizardmen",new String[]{"Hiss","Ssa","Sseth","Szar","Tzik","Xiss","Zsar"},new String[]{"assa","eth","iss","ssk","ssu","tl","zik"});
	style("coven",new String[]{"Black","Cauldron","Crone","Grim","Hag","Hex","Raven","Toad"},new String[]{"fen","hollow","marsh","mire","moor","wood"});
	style("witchbane",new String[]{"Ash","Candle","Holy","Pyre","Saint","Salem","Silver","Vigil"},new String[]{"bury","chapel","cross","ford","rest","ton","ward"});
	// The "'s Rest" suffix makes a possessive, e.g. "Rat" + "'s Rest" gives "Rat's Rest".
	style("brigand",new String[]{"Blackjack","Cutpurse","Cutthroat","Dagger","Gallows","Rat","Robber","Rogue"},new String[]{" Camp"," Den"," Hideout"," Hollow","'s Rest"," Roost"});
	style("pirate",new String[]{"Bilge","Blackwater","Cutlass","Dead Man's","Plunder","Rum","Skull","Smuggler's"},new String[]{" Bay"," Cove"," Harbour"," Point"," Port"," Reef"});
	style("klown",new String[]{"Bozo","Chuckle","Giggle","Jester","Merry","Pratfall","Tickle"},new String[]{" Big Top"," Circus"," Fair","ville","ton"});
	style("evil",new String[]{"Blight","Dread","Gloom","Malice","Mor","Night","Scorn","Shadow","Vile"},new String[]{"fang","gloom","grave","hold","keep","maw","spire","thorn"});
	style("good",new String[]{"Bright","Dawn","Gleam","Hope","Light","Sun","Valor","White"},new String[]{"guard","haven","hold","keep","rest","spire","watch"});
	style("undead",new String[]{"Ash","Bone","Crypt","Death","Dust","Grave","Rot","Tomb"},new String[]{"barrow","fell","grave","hollow","moor","yard"});
	style("monster",new String[]{"Bile","Claw","Fang","Gore","Maw","Slime","Spine"},new String[]{"den","lair","nest","pit","warren"});
	style("vampire",new String[]{"Blood","Crimson","Draku","Moro","Nacht","Sangu","Vlad"},new String[]{"grad","keep","ovar","spire","stein","var"});
	style("beast",new String[]{"Bristle","Claw","Fang","Howl","Pack","Tusk","Wild"},new String[]{"den","hollow","lair","run","warren"});
	style("wizardly",new String[]{"Arcane","Astral","Crystal","Mage","Mystic","Rune","Spell","Star"},new String[]{"hold","reach","spire","tower","ward","watch"});
	style("demon",new String[]{"Abys","Brim","Cinder","Hell","Infer","Sulfur","Zar"},new String[]{"gate","heth","maw","pit","spire","throne"});
}

/**
 * Wraps the two arrays in a Style without copying them; both must be non-empty, because make calls
 * nextInt on their lengths.
 */
private static void style(String culture, String[] first, String[] second)
{
	STYLES.put(culture,new Style(first,second));
}

/**
 * Works in three phases: up to ATTEMPTS culture-style names, then up to ATTEMPTS generic names,
 * then a numbered variant of the last generic draw. With an empty collection the first draw is
 * always returned. Each draw consumes two values from rand, so the result depends on how many
 * collisions occurred.
 */
public static String generate(Random rand, Collection<Settlement> existing, String faction)
{
	// A null or unknown culture key yields the generic style rather than failing.
	Style style = STYLES.getOrDefault(Kingdoms.cultureOf(faction),GENERIC);
	// Always overwritten, because ATTEMPTS is positive and each loop assigns name before testing
	// it.
	String name = "";
	for(int i = 0;i<ATTEMPTS;i++)
	{
		name = style.make(rand);
		if(!isUsed(name,existing)){return name;}
	}
	// The generic pool is tried next, since a small culture pool such as "gremlin" (7 × 5 = 35
	// names) can be exhausted by existing settlements.
	for(int i = 0;i<ATTEMPTS;i++)
	{
		name = GENERIC.make(rand);
		if(!isUsed(name,existing)){return name;}
	}
	// Numbering starts at 2, so "Oakford" becomes "Oakford 2", then "Oakford 3", and so on, until
	// the first number not in use. The collection is finite, so the loop ends.
	int suffix = 2;
	// The check is case-insensitive, so an existing "oakford 2" also pushes the number up to 3.
	while(isUsed(name+" "+suffix,existing)){suffix++;}
	return name+" "+suffix;
}

/**
 * Linear scan over every existing settlement. It returns true on the first name that matches
 * ignoring case, so "ironford" blocks "Ironford", and false for an empty collection.
 */
public static boolean isUsed(String name, Collection<Settlement> existing)
{
	for(Settlement settlement : existing)
	{
		if(settlement.getName().equalsIgnoreCase(name)){return true;}
	}
	return false;
}

/**
 * Holds one culture's prefix and suffix arrays; the two arrays are kept as given and never
 * modified here.
 */
private static final class Style
{
	private final String[] first;
	private final String[] second;

	private Style(String[] first, String[] second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Draws the prefix index first, then the suffix index, each uniformly from its own array
	 * length.
	 */
	private String make(Random rand)
	{
		return first[rand.nextInt(first.length)]+second[rand.nextInt(second.length)];
	}
}
}
