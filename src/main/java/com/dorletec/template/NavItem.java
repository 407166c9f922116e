/*
 * A value type for one navigation entry, whose equals, hashCode and toString all cover icon, label
 * and action.
 */
package com.dorletec.template;

import app.core.HashUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One navigation entry: its icon, its label and the action it runs.
 */
public final class NavItem {
    public final NavIcons.Icon icon;
    public final String label;
    public final Function0<Unit> action;

    public NavItem(NavIcons.Icon icon, String label, Function0<Unit> action) {
        this.icon = icon;
        this.label = label;
        this.action = action;
    }

    @Override
    public final int hashCode() {
        // Mixes icon and label through HashUtils and adds the action's hash, so items that are
        // equal hash alike as long as the action's hashCode agrees with its equals.
        int hash = HashUtils.combine(icon.hashCode() * 31, 31, label);
        return action.hashCode() + hash;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NavItem)) {
            return false;
        }
        NavItem other = (NavItem) o;
        // Icons compare by identity, labels and actions by equality; a null label equals only
        // another null label.
        if (icon != other.icon) {
            return false;
        }
        if (!Intrinsics.areEqual(label, other.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(action, other.action)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "NavItem(icon=" + icon + ", label=" + label + ", action=" + action + ")";
    }
}
