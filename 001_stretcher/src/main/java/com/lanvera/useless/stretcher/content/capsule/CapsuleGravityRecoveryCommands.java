/*
 * Serves two operator-only server commands for capsule gravity recovery: one inspects a room and
 * one asks for a paused preflight to be resumed. `inspect` passes the `CompoundTag` returned by
 * `CapsuleGravityRecovery.inspect` to `summarize`, which flattens selected fields into
 * `name=value` lines through `appendField`. `appendField` keeps the reply within `MAX_REPLY_CHARS`
 * after the footer is added. `shortValue` caps any single string at `MAX_FIELD_CHARS` and blanks
 * control characters. Both commands catch runtime failures, log the stack trace and show the
 * player only a generic message.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class CapsuleGravityRecoveryCommands {
   /**
    * Upper bound for the whole summary reply, footer included; `appendField` and `summarize`
    * repeat the literal 4096 rather than reading this field.
    */
   private static final int MAX_REPLY_CHARS = 4096;
   /**
    * Per-string cap used by `shortValue`, applied before the reply-wide cap.
    */
   private static final int MAX_FIELD_CHARS = 192;
   private static final String SUMMARY_FOOTER = "\nBounded summary; nested/other fields omitted. Truncated values are marked.";

   private CapsuleGravityRecoveryCommands() {
   }

   /**
    * Builds `/capsulegravity inspect <room>` and `/capsulegravity resume-preflight <room>
    * <pause>`, both requiring permission level 4; `room` accepts a quoted string while `pause`
    * must be a single word.
    */
   @SubscribeEvent
   public static void register(RegisterCommandsEvent event) {
      event.getDispatcher()
         .register(
            Commands.literal("capsulegravity").requires(source -> source.hasPermission(4))
               .then(Commands.literal("inspect").then(Commands.argument("room", StringArgumentType.string()).executes(ctx -> inspect((CommandSourceStack)ctx.getSource(), StringArgumentType.getString(ctx, "room")))))
               .then(
                  Commands.literal("resume-preflight")
                     .then(
                        Commands.argument("room", StringArgumentType.string())
                           .then(
                              Commands.argument("pause", StringArgumentType.word())
                                 .executes(ctx -> CapsuleGravityRecoveryCommands.resume(
                                    (CommandSourceStack)ctx.getSource(), StringArgumentType.getString(ctx, "room"), StringArgumentType.getString(ctx, "pause")
                                 ))
                           )
                     )
               )
         );
   }

   /**
    * Returns 1 when the summary is sent and 0 on failure, as Brigadier command results; the
    * summary is fully built before anything is sent.
    */
   private static int inspect(CommandSourceStack source, String room) {
      try {
         String summary = summarize(CapsuleGravityRecovery.inspect(source.getServer(), room));
         source.sendSuccess(() -> Component.literal(summary), false);
         return 1;
      } catch (RuntimeException e) {
         LogUtils.getLogger().error("Capsule gravity inspection failed for room {}", room, e);
         source.sendFailure(Component.literal("Capsule gravity inspection failed; see the server log."));
         return 0;
      }
   }

   /**
    * Any result other than exactly "resumed" counts as a refusal and is echoed back through
    * `shortValue`, so an over-long reason or one with control characters cannot flood chat.
    */
   private static int resume(CommandSourceStack source, String room, String pause) {
      try {
         String result = CapsuleGravityRecovery.resumePreflight(source.getServer(), room, pause);
         if ("resumed".equals(result)) {
            String shortRoom = shortValue(room);
            source.sendSuccess(() -> Component.literal("Capsule preflight recovery queued; execution checks pending: " + shortRoom), false);
            return 1;
         } else {
            String shortResult = shortValue(result);
            source.sendFailure(Component.literal("Capsule preflight recovery refused: " + shortResult));
            return 0;
         }
      } catch (RuntimeException e) {
         // The exception is the last array element, so SLF4J logs it as the stack trace rather
         // than as a format argument.
         LogUtils.getLogger().error("Capsule gravity recovery failed for room {} pause {}", new Object[]{room, pause, e});
         source.sendFailure(Component.literal("Capsule preflight recovery failed; see the server log."));
         return 0;
      }
   }

   /**
    * Emits the fixed root fields, then expands `pause` and its `cleanup` sub-compound one level
    * deep; fields that are missing are skipped by `appendField`, and the footer always closes the
    * reply.
    */
   private static String summarize(CompoundTag root) {
      StringBuilder builder = new StringBuilder(4096);
      String[] rootFields = new String[]{
         "key",
         "journal_read_only",
         "journal_error",
         "pause_status",
         "room_error",
         "phase",
         "chunk",
         "piece",
         "ready",
         "generating",
         "same_epoch_authority",
         "runtime_busy",
         "legacy_journal_unresolved",
         "journal_mutation_error"
      };

      for(String field : rootFields) {
         appendField(builder, field, root.get(field));
      }

      Tag pauseTag = root.get("pause");
      if (pauseTag instanceof CompoundTag pause) {
         String[] pauseFields = new String[]{
            "pause",
            "status",
            "category",
            "reason",
            "proven_before",
            "fingerprint_complete",
            "epoch",
            "callback",
            "failure_dimension",
            "failure_x",
            "failure_z",
            "format"
         };

         for(String field : pauseFields) {
            appendField(builder, "pause." + field, pause.get(field));
         }

         Tag cleanupTag = pause.get("cleanup");
         if (cleanupTag instanceof CompoundTag cleanup) {
            appendField(builder, "cleanup.dimension", cleanup.get("dimension"));
            appendField(builder, "cleanup.complete", cleanup.get("complete"));
            appendField(builder, "cleanup.planner", cleanup.get("planner"));
            // Type 10 is the NBT compound id; a missing or differently typed list comes back
            // empty, giving `ticket_count=0`.
            ListTag tickets = cleanup.getList("tickets", 10);
            appendField(builder, "cleanup.ticket_count", IntTag.valueOf(tickets.size()));
            // At most the first 8 tickets are itemised, while `ticket_count` still reports the
            // full size.
            int emittedTickets = Math.min(8, tickets.size());

            for(int i = 0; i < emittedTickets; ++i) {
               CompoundTag ticket = tickets.getCompound(i);
               String[] ticketFields = new String[]{"type", "x", "z", "radius", "released", "error"};

               for(String field : ticketFields) {
                  appendField(builder, "ticket[" + i + "]." + field, ticket.get(field));
               }
            }
         }
      } else {
         // A `pause` value that is not a compound is rendered as a plain field; if it is absent,
         // nothing is written.
         appendField(builder, "pause", pauseTag);
      }

      builder.append("\nBounded summary; nested/other fields omitted. Truncated values are marked.");
      return builder.toString();
   }

   /**
    * Appends one `name=value` line, rendering strings through `shortValue`, numbers through
    * `toString`, and any other tag type as its numeric id only.
    */
   private static void appendField(StringBuilder builder, String name, Tag value) {
      // Leave room for the footer so the whole reply stays within the limit.
      int payloadLimit = 4096 - "\nBounded summary; nested/other fields omitted. Truncated values are marked.".length();
      // With a 75-character footer the payload limit is 4021; once the builder reaches it, every
      // later field is silently dropped.
      if (value != null && builder.length() < payloadLimit) {
         String rendered;
         if (value instanceof StringTag string) {
            rendered = shortValue(string.getAsString());
         } else if (value instanceof NumericTag number) {
            rendered = number.getAsNumber().toString();
         } else {
            rendered = "<omitted tag type " + value.getId() + ">";
         }

         // The first entry gets no leading newline, so the reply never starts with a blank line.
         String entry = (builder.isEmpty() ? "" : "\n") + name + "=" + rendered;
         int remaining = payloadLimit - builder.length();
         if (entry.length() <= remaining) {
            builder.append(entry);
         } else if (remaining >= 12) {
            int marker = " [truncated]".length();
            builder.append(entry, 0, remaining - marker).append(" [truncated]");
         }
      }
   }

   /**
    * Example: a 200-char value keeps 192 chars plus " [truncated]"; if index 191 is a high
    * surrogate, only 191 are kept.
    */
   private static String shortValue(String value) {
      if (value == null) {
         return "<null>";
      } else {
         StringBuilder builder = new StringBuilder(208);
         int end = Math.min(value.length(), MAX_FIELD_CHARS);
         // Avoid cutting a surrogate pair in half.
         if (end < value.length() && end > 0 && Character.isHighSurrogate(value.charAt(end - 1))) {
            --end;
         }

         for(int index = 0; index < end; ++index) {
            char character = value.charAt(index);
            // Control characters such as newlines become spaces, so a value cannot add fake lines
            // to the summary.
            builder.append(Character.isISOControl(character) ? ' ' : character);
         }

         if (end < value.length()) {
            builder.append(" [truncated]");
         }

         return builder.toString();
      }
   }
}
