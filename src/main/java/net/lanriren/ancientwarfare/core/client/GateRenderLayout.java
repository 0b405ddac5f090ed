/*
 * Pure layout math for gate panels: how far a panel column slides for a given opening progress,
 * and whether a panel at a given column and row is still drawn. Vertical gates are judged by row,
 * and sliding gates by column, with double sliding gates splitting into two halves that move
 * apart.
 */
package net.lanriren.ancientwarfare.core.client;

import net.lanriren.ancientwarfare.core.entity.GateEntity;

final class GateRenderLayout {
    private GateRenderLayout() {
    }

    static float panelMovement(GateEntity.OpeningStyle style, int width, int col, float progress) {
        // Columns strictly below half the width move the opposite way. With width 4, columns 0 and
        // 1 go negative and 2 and 3 go positive. With width 3, columns 0 and 1 go negative.
        if (style == GateEntity.OpeningStyle.DOUBLE_SLIDING && col < width * 0.5f) {
            return -progress;
        }
        return progress;
    }

    static boolean panelVisible(GateEntity.OpeningStyle style, int width, int height, int col, int row, float progress) {
        if (style == GateEntity.OpeningStyle.VERTICAL) {
            // Height 3, row 2, progress 0.6 gives 2.6 > 2.525, so that top row is hidden.
            return row + progress <= height - 0.475f;
        }
        float movement = panelMovement(style, width, col, progress);
        if (style == GateEntity.OpeningStyle.DOUBLE_SLIDING && col < width * 0.5f) {
            // Column 0 at progress 0.6 gives -0.6, which is not above -0.5, so the panel is hidden
            // once it passes just over half a block past the left edge.
            return col + movement > -0.5f;
        }
        return col + movement < width - (style == GateEntity.OpeningStyle.DOUBLE_SLIDING ? 0.475f : 0.5f);
    }
}
