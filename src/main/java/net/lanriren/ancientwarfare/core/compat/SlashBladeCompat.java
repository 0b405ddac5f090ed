/*
 * Static facade over SlashBlade combat features that names no SlashBlade type and reaches
 * SlashBladeCompatImpl only by class name. Each public method first checks isLoaded. If the mod is
 * absent, it returns false, 0 or a listed default without any reflection. Otherwise it invokes the
 * same-named static method with exact parameter types. invokeBoolean and invokeInt reduce
 * unexpected results to false or 0. callBoolean, callInt and run catch reflective and linkage
 * errors, log them and fall back. The int constants are codes exchanged with the implementation,
 * and no state is kept between calls.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

public final class SlashBladeCompat {
	private static final String MOD_ID = "slashblade";

	/**
	 * Move codes 1 to 22, passed as the move argument of performTechniqueHit and
	 * setTechniqueState; MOVE_SLASH_ART is also the default pose of getSlashArtPose.
	 */
	public static final int MOVE_A1 = 1;
	public static final int MOVE_A2 = 2;
	public static final int MOVE_A3 = 3;
	public static final int MOVE_A4 = 4;
	public static final int MOVE_A4_EX = 5;
	public static final int MOVE_A5_EX = 6;
	public static final int MOVE_COMBO_B = 7;
	public static final int MOVE_COMBO_C = 8;
	public static final int MOVE_RAPID_SLASH = 9;
	public static final int MOVE_UPPERSLASH = 10;
	public static final int MOVE_UPPERSLASH_JUMP = 11;
	public static final int MOVE_RISING_STAR = 12;
	public static final int MOVE_AERIAL_A1 = 13;
	public static final int MOVE_AERIAL_A2 = 14;
	public static final int MOVE_AERIAL_A3 = 15;
	public static final int MOVE_AERIAL_B3 = 16;
	public static final int MOVE_AERIAL_B4 = 17;
	public static final int MOVE_AERIAL_CLEAVE = 18;
	public static final int MOVE_CHARGE = 19;
	public static final int MOVE_SLASH_ART = 20;
	public static final int MOVE_SLASH_ART_THRUST = 21;
	public static final int MOVE_SLASH_ART_RANGED = 22;

	/**
	 * Codes for the knockback argument of performTechniqueHit, where 0 means none.
	 */
	public static final int KNOCKBACK_NONE = 0;
	public static final int KNOCKBACK_TOSS = 1;
	public static final int KNOCKBACK_SMASH = 2;
	public static final int KNOCKBACK_METEOR = 3;

	public static final int SUMMONED_SWORD_BASIC = 1;
	public static final int SUMMONED_SWORD_SPIRAL = 2;
	public static final int SUMMONED_SWORD_STORM = 3;
	public static final int SUMMONED_SWORD_BLISTERING = 4;
	public static final int SUMMONED_SWORD_HEAVY_RAIN = 5;

	/**
	 * Codes for the chargeType argument of the charged slash-art methods.
	 */
	public static final int CHARGE_NORMAL = 1;
	public static final int CHARGE_JUST = 2;
	public static final int CHARGE_SUPER = 3;

	/**
	 * Slash-art codes; SLASH_ART_NONE (0) is what getHeldSlashArt returns when nothing can be
	 * read.
	 */
	public static final int SLASH_ART_NONE = 0;
	public static final int SLASH_ART_JUDGEMENT_CUT = 1;
	public static final int SLASH_ART_SAKURA_END = 2;
	public static final int SLASH_ART_VOID_SLASH = 3;
	public static final int SLASH_ART_CIRCLE_SLASH = 4;
	public static final int SLASH_ART_DRIVE_VERTICAL = 5;
	public static final int SLASH_ART_DRIVE_HORIZONTAL = 6;
	public static final int SLASH_ART_WAVE_EDGE = 7;
	public static final int SLASH_ART_PIERCING = 8;

	/**
	 * Public tag names exposed to other code; this class only declares them.
	 */
	public static final String NPC_SUMMONED_SWORD_TAG = "ancientwarfareNpcSummonedSword";
	public static final String NPC_SUMMONED_SWORD_TARGET_TAG = "ancientwarfareNpcSummonedSwordTarget";

	private SlashBladeCompat() {
	}

	/**
	 * Asked on every call, and each public method short-circuits on it before any reflection.
	 */
	public static boolean isLoaded() {
		return AWCorePlatform.isModLoaded(MOD_ID);
	}

	public static boolean isSlashBlade(ItemStack stack) {
		return isLoaded() && callBoolean(() -> invokeBoolean("isSlashBlade", new Class<?>[]{ItemStack.class}, stack));
	}

	public static void preserveNpcBladeDurability(LivingEntity holder) {
		if (isLoaded()) {
			run(() -> invoke("preserveNpcBladeDurability", new Class<?>[]{LivingEntity.class}, holder));
		}
	}

	public static boolean performGroundCombo(LivingEntity attacker, Entity target, int comboStep) {
		return isLoaded() && callBoolean(() -> invokeBoolean("performGroundCombo", new Class<?>[]{LivingEntity.class, Entity.class, int.class}, attacker, target, comboStep));
	}

	public static boolean performTechniqueHit(LivingEntity attacker, Entity target, int move, float damageRatio, int knockback) {
		return isLoaded() && callBoolean(() -> invokeBoolean("performTechniqueHit", new Class<?>[]{LivingEntity.class, Entity.class, int.class, float.class, int.class}, attacker, target, move, damageRatio, knockback));
	}

	public static boolean setTechniqueState(LivingEntity attacker, int move) {
		return isLoaded() && callBoolean(() -> invokeBoolean("setTechniqueState", new Class<?>[]{LivingEntity.class, int.class}, attacker, move));
	}

	public static boolean isPowered(LivingEntity attacker) {
		return isLoaded() && callBoolean(() -> invokeBoolean("isPowered", new Class<?>[]{LivingEntity.class}, attacker));
	}

	public static boolean canUseSummonedSwordArts(LivingEntity attacker) {
		return isLoaded() && callBoolean(() -> invokeBoolean("canUseSummonedSwordArts", new Class<?>[]{LivingEntity.class}, attacker));
	}

	public static boolean canUseThornsGuard(LivingEntity attacker) {
		return isLoaded() && callBoolean(() -> invokeBoolean("canUseThornsGuard", new Class<?>[]{LivingEntity.class}, attacker));
	}

	public static void setThornsGuardInput(LivingEntity attacker, boolean guarding) {
		if (isLoaded()) {
			run(() -> invoke("setThornsGuardInput", new Class<?>[]{LivingEntity.class, boolean.class}, attacker, guarding));
		}
	}

	public static int getHeldSlashArt(LivingEntity attacker) {
		// All failure paths give 0. That is the absent-mod default, the callInt fallback, and a
		// non-number result from invokeInt, so each case reads as SLASH_ART_NONE.
		return isLoaded() ? callInt(() -> invokeInt("getHeldSlashArt", new Class<?>[]{LivingEntity.class}, attacker), SLASH_ART_NONE) : SLASH_ART_NONE;
	}

	public static boolean canUseChargedSlashArt(LivingEntity attacker, int chargeType) {
		return isLoaded() && callBoolean(() -> invokeBoolean("canUseChargedSlashArt", new Class<?>[]{LivingEntity.class, int.class}, attacker, chargeType));
	}

	public static int beginChargedSlashArt(LivingEntity attacker, LivingEntity target, int chargeType) {
		// A result of 0 stands for both "mod absent" and "call failed", the same value a
		// successful call may also return.
		return isLoaded() ? callInt(() -> invokeInt("beginChargedSlashArt", new Class<?>[]{LivingEntity.class, LivingEntity.class, int.class}, attacker, target, chargeType), 0) : 0;
	}

	public static boolean tickChargedSlashArt(LivingEntity attacker, LivingEntity target, int art, int chargeType, int executionTick) {
		return isLoaded() && callBoolean(() -> invokeBoolean("tickChargedSlashArt", new Class<?>[]{LivingEntity.class, LivingEntity.class, int.class, int.class, int.class}, attacker, target, art, chargeType, executionTick));
	}

	public static int getChargedSlashArtExecutionTicks(int art, int chargeType) {
		return isLoaded() ? callInt(() -> invokeInt("getChargedSlashArtExecutionTicks", new Class<?>[]{int.class, int.class}, art, chargeType), 0) : 0;
	}

	public static int getSlashArtPose(int art) {
		// The MOVE_SLASH_ART (20) default covers only an absent mod or a caught error. If the
		// implementation returns a non-number, invokeInt yields 0 instead.
		return isLoaded() ? callInt(() -> invokeInt("getSlashArtPose", new Class<?>[]{int.class}, art), MOVE_SLASH_ART) : MOVE_SLASH_ART;
	}

	public static boolean isPiercingSlashArt(int art) {
		return isLoaded() && callBoolean(() -> invokeBoolean("isPiercingSlashArt", new Class<?>[]{int.class}, art));
	}

	public static void emitChargedSlashArtParticles(LivingEntity attacker, int chargeType) {
		if (isLoaded()) {
			run(() -> invoke("emitChargedSlashArtParticles", new Class<?>[]{LivingEntity.class, int.class}, attacker, chargeType));
		}
	}

	public static boolean performSummonedSwordArt(LivingEntity attacker, LivingEntity target, int art) {
		return isLoaded() && callBoolean(() -> invokeBoolean("performSummonedSwordArt", new Class<?>[]{LivingEntity.class, LivingEntity.class, int.class}, attacker, target, art));
	}

	/**
	 * Exceptions thrown inside the implementation method arrive wrapped in
	 * InvocationTargetException, a ReflectiveOperationException. They are therefore caught here
	 * too and logged with the linkage message.
	 */
	private static boolean callBoolean(BooleanCall call) {
		try {
			return call.get();
		} catch (ReflectiveOperationException | LinkageError error) {
			logLinkageFailure(error);
			return false;
		}
	}

	/**
	 * Same as callBoolean, but the caller supplies the value returned after a caught error.
	 */
	private static int callInt(IntCall call, int fallback) {
		try {
			return call.get();
		} catch (ReflectiveOperationException | LinkageError error) {
			logLinkageFailure(error);
			return fallback;
		}
	}

	/**
	 * Used by the void operations, so on failure the action is skipped after logging and nothing
	 * is returned.
	 */
	private static void run(VoidCall call) {
		try {
			call.run();
		} catch (ReflectiveOperationException | LinkageError error) {
			logLinkageFailure(error);
		}
	}

	/**
	 * Logs on every failure with no deduplication, so a repeated failing call writes repeated
	 * errors.
	 */
	private static void logLinkageFailure(Throwable error) {
		AncientWarfareCore.LOG.error("SlashBlade is present but its compatibility API could not be linked", error);
	}

	/**
	 * Looks up the class and method again on every call, with no caching. Primitive parameter
	 * types such as int.class must match the declaration exactly. setAccessible allows non-public
	 * implementation methods, and the null receiver means the target must be static.
	 */
	private static Object invoke(String name, Class<?>[] parameterTypes, Object... arguments) throws ReflectiveOperationException {
		Class<?> implementation = Class.forName("net.lanriren.ancientwarfare.core.compat.SlashBladeCompatImpl");
		Method method = implementation.getDeclaredMethod(name, parameterTypes);
		method.setAccessible(true);
		return method.invoke(null, arguments);
	}

	private static boolean invokeBoolean(String name, Class<?>[] parameterTypes, Object... arguments) throws ReflectiveOperationException {
		// Boolean.TRUE.equals maps a null or non-Boolean result to false.
		return Boolean.TRUE.equals(invoke(name, parameterTypes, arguments));
	}

	private static int invokeInt(String name, Class<?>[] parameterTypes, Object... arguments) throws ReflectiveOperationException {
		Object result = invoke(name, parameterTypes, arguments);
		// Any Number is narrowed with intValue, so a long result keeps only its low 32 bits.
		return result instanceof Number number ? number.intValue() : 0;
	}

	/**
	 * These three interfaces let the lambdas throw the checked ReflectiveOperationException, which
	 * the java.util.function types cannot declare.
	 */
	@FunctionalInterface
	private interface BooleanCall {
		boolean get() throws ReflectiveOperationException;
	}

	@FunctionalInterface
	private interface IntCall {
		int get() throws ReflectiveOperationException;
	}

	@FunctionalInterface
	private interface VoidCall {
		void run() throws ReflectiveOperationException;
	}
}
