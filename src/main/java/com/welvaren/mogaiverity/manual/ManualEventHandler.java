/*
 * Gives each player the manual once, on their first login, and opens it at a fixed entry when they
 * right-click it. It also registers /mogaiverity manual and /mogaiverity guide, which hand out
 * another copy. Every hand-out goes through ManualItemHelper.giveManual. The right-click check
 * relies on the same patchouli:book tag value that createManualStack writes.
 */
package com.welvaren.mogaiverity.manual;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vazkii.patchouli.api.PatchouliAPI;

@Mod.EventBusSubscriber(modid = "mogaiverity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManualEventHandler {
    private ManualEventHandler() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        var persistentData = player.getPersistentData();
        // The once-only flag lives inside the "PlayerPersisted" sub-tag of the player's persistent
        // data.
        var persisted = persistentData.m_128469_("PlayerPersisted");
        if (persisted.m_128471_(ManualItemHelper.PERSISTED_MANUAL_KEY)) {
            return;
        }

        // The flag is set before the book is given, so a player whose hand-out fails (Patchouli
        // absent) is not retried on later logins.
        persisted.m_128379_(ManualItemHelper.PERSISTED_MANUAL_KEY, true);
        // Storing the sub-tag back keeps the flag whether or not the read returned a tag already
        // attached to persistentData.
        persistentData.m_128365_("PlayerPersisted", persisted);

        boolean success = ManualItemHelper.giveManual(player);
        if (success) {
            player.m_213846_(Component.m_237113_("§6[Nightmare] 欢迎进入世界！已为你发放《Nightmare 观察手册》。"));
        }
    }

    @SubscribeEvent
    public static void onManualRightClick(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();
        // An empty stack, or one with no tag, cannot be the manual, and this also guards the tag
        // lookup below.
        if (stack.m_41619_() || stack.m_41783_() == null) return;

        String book = stack.m_41783_().m_128461_("patchouli:book");
        // Guide books that carry any other book id are left to their normal handling.
        if (!ManualItemHelper.BOOK_ID.equals(book)) return;

        // Opens the book straight at the overview/live_status entry, page 0, instead of its
        // landing page.
        PatchouliAPI.get().openBookEntry(player,
                new ResourceLocation("mogaiverity", "nightmare_manual"),
                new ResourceLocation("mogaiverity", "overview/live_status"),
                0);
        // Cancelling with SUCCESS stops the item's own use action from also running on this click.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Both subcommands behave the same. giveManual has no once-only check, so each run adds
        // another copy, and the command returns 1 even when it fails.
        dispatcher.register(
                Commands.m_82127_("mogaiverity")
                        .then(Commands.m_82127_("manual")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    boolean success = ManualItemHelper.giveManual(player);
                                    if (success) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Nightmare] 已补发《Nightmare 观察手册》。"), false);
                                    } else {
                                        // Failure here means createManualStack returned the empty
                                        // stack: Patchouli is not loaded or its guide_book item is
                                        // not registered.
                                        ctx.getSource().m_81352_(Component.m_237113_("§c[Nightmare] 未检测到 Patchouli 模组，无法生成手册。"));
                                    }
                                    return 1;
                                }))
                        .then(Commands.m_82127_("guide")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    boolean success = ManualItemHelper.giveManual(player);
                                    if (success) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("§a[Nightmare] 已补发《Nightmare 观察手册》。"), false);
                                    } else {
                                        ctx.getSource().m_81352_(Component.m_237113_("§c[Nightmare] 未检测到 Patchouli 模组，无法生成手册。"));
                                    }
                                    return 1;
                                }))
        );
    }
}
