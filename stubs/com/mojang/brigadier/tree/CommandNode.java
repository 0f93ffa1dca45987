// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;

    public CommandNode(Command<S> command) {
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public void addChild(String name, CommandNode<S> node) {
        // This stub replaces a same-named child; Brigadier merges the new node into the existing
        // one.
        children.put(name, node);
    }
}
