package com.velterio.setonex.ui.templates;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Recomposition callback that re-invokes the composable with its captured arguments.
public final class TemplateEditorScreenKt$$ExternalSyntheticLambda2 implements Function2 {
    public final ImageVector icon;
    public final String label;
    public final long color;
    public final boolean enabled;
    public final Modifier modifier;
    public final Function0 onClick;
    /**
     * changed and defaults are passed back unaltered, so the re-invoked composable sees the same
     * flag bits as the call that created this object.
     */
    public final int changed;
    public final int defaults;

    public TemplateEditorScreenKt$$ExternalSyntheticLambda2(ImageVector icon, String label, long color, boolean enabled, Modifier modifier, Function0 onClick, int changed, int defaults) {
        this.icon = icon;
        this.label = label;
        this.color = color;
        this.enabled = enabled;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // changedFlags must arrive as an Integer; any other type throws ClassCastException at this
        // cast.
        return TemplateEditorScreenKt.$r8$lambda$TIga84wZFd57uAv_01QlatEua4g(this.icon, this.label, this.color, this.enabled, this.modifier, this.onClick, this.changed, this.defaults, (Composer) composer, (Integer) changedFlags);
    }
}
