// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /**
     * Stores the builder itself, unbuilt, unlike brigadier, which builds the child node here.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    protected List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }
}
