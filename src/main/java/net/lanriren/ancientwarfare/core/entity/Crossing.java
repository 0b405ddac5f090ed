/*
 * Declares a package-private enum of seven constants, without fields or methods.
 */
package net.lanriren.ancientwarfare.core.entity;

  enum Crossing { FOLLOW, FORMATION, GATE, BLOCK, ATTACK_ORDER, SPLIT, SHORT_EXIT }
