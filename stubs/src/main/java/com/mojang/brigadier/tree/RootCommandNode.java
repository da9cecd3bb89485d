// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode: the nameless root of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true); }

    public String getName() { return ""; }

    public String getUsageText() { return ""; }

    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) {}

    protected String getSortedKey() { return ""; }
}
