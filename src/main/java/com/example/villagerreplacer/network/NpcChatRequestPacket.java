/*
 * Server-side handling of a chat line that a player sends to a villager NPC. handle queues begin
 * on the server thread. begin checks the player, the entity, the text and the distance, then tries
 * fixed handlers in order: apology for a recent threat, Ki teaching offer, family or direct
 * threat, and spoken command. Text that no handler claims goes into a per-player, per-NPC buffer
 * in PENDING, and flush later sends the joined lines, the stored dialogue memory and systemPrompt
 * to NpcAiApi off the server thread. Each reply produced is stored in NpcDialogueMemory and sent
 * back to the player as an NpcChatResponsePacket.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.api.NpcAiMessage;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.NpcAiIdentityContext;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcPersonalityData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcCommunityDefenseEvents;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record NpcChatRequestPacket(int entityId, String message) {
    /**
     * Compared against player.m_20280_(npc) in begin and twice in flush, once before the AI call
     * and once when its reply arrives; a larger value silently drops the message or the reply.
     */
    private static final double MAX_TALK_DISTANCE_SQR = 64.0D;
    /**
     * Quiet window for bundling: a message is flushed only if no later message for the same player
     * and NPC arrived within 1,100 ms of it.
     */
    private static final long BUNDLE_DELAY_MILLIS = 1_100L;
    /**
     * Buffered text per conversation. begin creates an entry, and flush or reactToThreat removes
     * it, so lines that arrive afterwards start a fresh PendingMessages.
     */
    private static final ConcurrentHashMap<ConversationKey, PendingMessages> PENDING = new ConcurrentHashMap<>();

    /**
     * Keying on both the player's UUID and the entity id lets one player talk to several NPCs, and
     * several players talk to one NPC, without their lines mixing.
     */
    private record ConversationKey(UUID playerId, int entityId) {}

    /**
     * Accumulates lines for one conversation; version counts the add calls so a delayed flush can
     * tell whether it is still the latest. All three methods lock the instance.
     */
    private static final class PendingMessages {
        private final StringBuilder text = new StringBuilder();
        private int version;

        /**
         * Joins lines with a newline, which systemPrompt tells the model to read as lines sent
         * close together. Example: adding "hi" then "you there?" leaves both lines joined by a
         * newline and returns 1, then 2.
         */
        synchronized int add(String message) {
            if (!this.text.isEmpty())
                this.text.append('\n');
            this.text.append(message);
            return ++this.version;
        }

        synchronized boolean isVersion(int expected) {
            return this.version == expected;
        }

        synchronized String combined() {
            return this.text.toString();
        }
    }

    /**
     * A null message is written as an empty string, which begin later discards as blank; the 512
     * limit matches the one decode passes to m_130136_.
     */
    public static void encode(NpcChatRequestPacket value, FriendlyByteBuf buf) {
        buf.writeInt(value.entityId);
        buf.m_130072_(value.message == null ? "" : value.message, 512);
    }

    public static NpcChatRequestPacket decode(FriendlyByteBuf buf) {
        return new NpcChatRequestPacket(buf.readInt(), buf.m_130136_(512));
    }

    /**
     * enqueueWork moves begin onto the server thread, where world and entity data are read; the
     * packet is marked handled whether or not begin later accepts it.
     */
    public static void handle(NpcChatRequestPacket value, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> begin(context.getSender(), value));
        context.setPacketHandled(true);
    }

    private static void begin(ServerPlayer player, NpcChatRequestPacket request) {
        if (player == null)
            return;
        // The client-supplied id is resolved through the sender's m_284548_ level; any entity that
        // is not a Villager ends the request without a reply.
        Entity entity = player.m_284548_().m_6815_(request.entityId);
        if (!(entity instanceof Villager npc))
            return;
        String message = request.message == null ? "" : request.message.trim();
        if (message.isBlank())
            return;
        // Decoded packets are already capped at 512, but receiveServerMessage builds requests
        // directly, so the cap is applied again here.
        if (message.length() > 512)
            message = message.substring(0, 512);
        if (player.m_20280_(npc) > MAX_TALK_DISTANCE_SQR)
            return;
        if (handleThreatApology(player, npc, request.entityId, message))
            return;
        if (handleTeachingOffer(player, npc, request.entityId, message))
            return;
        // The family check runs first and its result is passed on, so a message that matches both
        // kinds of threat gets the family reply.
        boolean familyThreat = isFamilyThreat(message);
        if (familyThreat || isDirectThreat(message)) {
            reactToThreat(player, npc, request.entityId, message, familyThreat);
            return;
        }
        if (handleSpokenCommand(player, npc, request.entityId, message))
            return;
        // Messages sent in quick succession are bundled into one AI request.
        ConversationKey key = new ConversationKey(player.m_20148_(), request.entityId);
        // computeIfAbsent reuses an open buffer, so lines sent before the previous flush fires are
        // joined to it.
        PendingMessages pending = PENDING.computeIfAbsent(key, ignored -> new PendingMessages());
        int version = pending.add(message);
        // Each message schedules its own flush; the delayed executor only hands the work back
        // through m_20194_().execute, so flush runs on the server thread like begin. Example:
        // lines at 0 ms (version 1) and 600 ms (version 2) schedule flushes at about 1,100 and
        // 1,700 ms; the first sees version 2 and returns, and the second sends both lines.
        CompletableFuture.delayedExecutor(BUNDLE_DELAY_MILLIS, TimeUnit.MILLISECONDS)
            .execute(() -> player.m_20194_().execute(() -> flush(player, key, pending, version)));
    }

    /**
     * Returns true when the message is taken as an order, so begin does not forward it to the AI;
     * NpcPersonalityData.obeys decides whether the order is carried out or refused with a
     * personality-specific line.
     */
    private static boolean handleSpokenCommand(ServerPlayer player, Villager npc, int entityId, String message) {
        // Apostrophes are stripped so "let's go" matches the plain phrase "lets go".
        String text = message.toLowerCase(Locale.ROOT).replace("'", "");
        // Groups are tested top to bottom and the first hit wins, so "follow me and attack" yields
        // follow. Only attack uses word boundaries: "attacked" does not match it, while the other
        // phrases match anywhere in the text.
        String command = text.contains("follow me") || text.contains("come with me") || text.contains("you coming")
            || text.contains("are you coming") || text.contains("coming with me") || text.contains("lets go")
            || text.contains("come on lets go") ? "follow"
            : (text.contains("stay here") || text.contains("wait here") || text.contains("stop following")) ? "stay"
            : (text.contains("protect me") || text.contains("guard me")) ? "protect"
            : (text.contains("return to base") || text.contains("base form") || text.contains("form down")) ? "base"
            : (text.contains("transform") || text.contains("power up")) ? "transform"
            : text.matches(".*\\b(attack|fight|get them)\\b.*") ? "attack" : "";
        if (command.isBlank())
            return false;
        // attack and protect are passed to obeys as dangerous orders; the other commands are not.
        boolean dangerous = command.equals("attack") || command.equals("protect");
        NpcPersonalityData.Type personality = NpcPersonalityData.get(npc);
        boolean obey = NpcPersonalityData.obeys(npc, player, dangerous);
        String reply = obey ? executeSpokenCommand(player, npc, command, personality)
            : (personality == NpcPersonalityData.Type.STUBBORN
                ? "Why should I? You could kidnap me."
                : personality == NpcPersonalityData.Type.CAUTIOUS
                    ? "I don't know... that doesn't sound safe."
                    : "No. I'm not taking orders from you.");
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(npc, reply);
        // Sent after every command, obeyed or refused, so clients tracking the NPC receive its
        // current data.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
            new VillagerReplacerClientSync(npc.m_19879_(), VillagerSyncPayload.create(npc)));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        return true;
    }

    private static String executeSpokenCommand(ServerPlayer player, Villager npc, String command,
                                               NpcPersonalityData.Type personality) {
        // GULLIBLE NPCs answer hesitantly; the chosen word starts or makes up most replies below.
        String okay = personality == NpcPersonalityData.Type.GULLIBLE ? "Uhm... okay?" : "All right.";
        switch (command) {
            case "follow" -> {
                // follow and stay both write persistent-data keys and call m_26573_ on the NPC's
                // m_21573_(); stay clears the owner key that follow sets.
                npc.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_());
                npc.getPersistentData().m_128379_("dmz_following", true);
                npc.m_21573_().m_26573_();
                return okay;
            }
            case "stay" -> {
                npc.getPersistentData().m_128379_("dmz_following", false);
                npc.getPersistentData().m_128473_("dmz_follow_owner");
                npc.m_21573_().m_26573_();
                return okay + " I'll stay here.";
            }
            case "protect" -> {
                VillagerCharacterData.joinSquad(npc, player.m_20148_());
                return okay + " I'll protect you.";
            }
            case "base" -> {
                VillagerCharacterData.clearActiveForm(npc);
                return okay + " Returning to base form.";
            }
            case "transform" -> {
                String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(npc));
                // Tries HUD slots 1 to 3 in order and uses the first one whose id is not blank and
                // whose form the NPC has. Example: slot 1 is empty and slot 2 is set and owned, so
                // slot 2's form is activated and its animation played.
                for (int slot = 1; slot <= 3; slot++) {
                    String id = VillagerTrainingData.hudForm(npc, slot);
                    String group = VillagerTrainingData.hudGroup(npc, slot);
                    if (!id.isBlank() && VillagerTrainingData.hasForm(npc, group, id)) {
                        VillagerCharacterData.setActiveForm(npc, group, id);
                        TrainVillagerPacket.playTransformation(npc, DmzFormCatalog.animation(race, group, id));
                        return "*powers up* " + okay;
                    }
                }
                return "I can't transform. I don't have a usable form yet.";
            }
            case "attack" -> {
                // Candidates are Monsters inside the box around the NPC's position grown by 18
                // that pass m_6084_ and the NPC's m_21574_().m_148306_ check; the one with the
                // smallest m_20280_ to the NPC is picked.
                Monster target = player.m_284548_().m_6443_(
                        Monster.class,
                        new AABB(npc.m_20183_()).m_82400_(18.0),
                        mob -> mob.m_6084_() && npc.m_21574_().m_148306_(mob))
                    .stream()
                    .min(Comparator.comparingDouble(npc::m_20280_))
                    .orElse(null);
                // With no candidate, no target is set and the NPC says so instead.
                if (target == null)
                    return "Attack what? I don't see a threat nearby.";
                npc.m_6710_(target);
                return "*gets into a defensive pose* I'm on it!";
            }
            default -> {
                return okay;
            }
        }
    }

    /**
     * Entry point for text that did not arrive as a packet; it wraps the NPC's id in a request so
     * the same checks, handlers and bundling in begin apply.
     */
    public static void receiveServerMessage(ServerPlayer player, Villager npc, String message) {
        if (player == null || npc == null)
            return;
        begin(player, new NpcChatRequestPacket(npc.m_19879_(), message));
    }

    /**
     * Claims every message that NpcSkillCatalog recognises as a teaching offer, and returns true
     * even when no skill is named, so such text never reaches the AI. The branches are tried in
     * order and the first match picks the reply.
     */
    private static boolean handleTeachingOffer(ServerPlayer player, Villager npc, int entityId, String message) {
        if (!NpcSkillCatalog.isTeachingOffer(message))
            return false;
        NpcSkillCatalog.Entry skill = NpcSkillCatalog.mentioned(message);
        String reply;
        if (skill == null) {
            reply = "Which Ki technique did you want to teach me?";
        } else if (npc.m_6162_()) {
            reply = "I don't think I'm ready to learn " + skill.name() + " yet.";
        } else if (VillagerTrainingData.hasSkill(npc, skill.id())) {
            reply = "I already know " + skill.name() + ", but we can practice it together.";
        } else if (VillagerTPData.getEffective(npc, player) < skill.cost()) {
            reply = "...I don't want to learn it yet. I need more training first.";
        } else if (!VillagerTPData.spendEffective(npc, player, skill.cost())) {
            reply = "...I don't want to learn it yet. I need more training first.";
        } else {
            VillagerTrainingData.addSkill(npc, new VillagerTrainingData.Skill(
                skill.id(), skill.name(), skill.description(), skill.power(), skill.ki(), skill.cooldown()));
            reply = "I mean... sure! Teach me " + skill.name() + ". I'll start practicing it!";
            // Only a newly learned skill changes NPC data, so tracking clients are synced in this
            // branch alone.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> npc),
                new VillagerReplacerClientSync(npc.m_19879_(), VillagerSyncPayload.create(npc)));
        }
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(npc, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isFamilyThreat(String message) {
        // Text is lowercased, apostrophes are removed and whitespace is collapsed, so "won't"
        // becomes "wont" and the phrase checks line up with the regexes.
        String text = message.toLowerCase(Locale.ROOT).replace("'", "").replaceAll("\\s+", " ").trim();
        boolean family = text.matches(".*\\b(kid|kids|child|children|son|daughter|baby|family)\\b.*");
        boolean harm = text.matches(".*\\b(harm|hurt|kill|attack|murder|destroy|beat|slay)\\b.*")
            || text.contains("gonna get") || text.contains("coming for");
        boolean negated = text.contains("dont want to") || text.contains("do not want to")
            || text.contains("would never") || text.contains("wont harm")
            || text.contains("wont hurt") || text.contains("not going to");
        return family && harm && !negated;
    }

    private static boolean handleThreatApology(ServerPlayer player, Villager npc, int entityId, String message) {
        String text = message.toLowerCase(Locale.ROOT).replace("'", "");
        // Needs both an apology word and a joking phrase; "sorry" alone does not count.
        boolean apology = (text.contains("sorry") || text.contains("my bad"))
            && (text.contains("joking") || text.contains("joke") || text.contains("didnt mean"));
        long threatTime = npc.getPersistentData().m_128454_("dmz_last_dialogue_event_time");
        String event = npc.getPersistentData().m_128461_("dmz_last_dialogue_event");
        // Accepted only if the last recorded dialogue event contains this player's name and no
        // more than 1,200 has passed between the stored time and m_46467_. Example: stored at
        // 5,000 and now 6,100 gives 1,100, so the apology is answered.
        if (!apology || !event.contains(player.m_36316_().getName())
            || npc.m_9236_().m_46467_() - threatTime > 1_200L)
            return false;
        // This handler records memory and replies, but it calls neither NpcDialogueActions.play
        // nor an entity sync.
        String reply = "I know you were joking, but don't threaten people like that.";
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isDirectThreat(String message) {
        String text = message.toLowerCase(Locale.ROOT).replace("'", "").replaceAll("\\s+", " ").trim();
        // The harm verb must be followed by "you", so threats aimed at others are left to
        // isFamilyThreat or the AI.
        boolean threat = text.matches(".*\\b(kill|hurt|harm|attack|beat|murder|destroy) you\\b.*")
            || text.contains("coming for you") || text.contains("youre dead");
        boolean negated = text.contains("wont ") || text.contains("will not ")
            || text.contains("dont want to") || text.contains("would never");
        return threat && !negated;
    }

    private static void reactToThreat(ServerPlayer player, Villager npc, int entityId, String message,
                                      boolean familyThreat) {
        // Dropping the buffer means lines waiting to be bundled never reach the AI; their
        // scheduled flush fails PENDING.remove(key, pending) and returns.
        PENDING.remove(new ConversationKey(player.m_20148_(), entityId));
        // A child NPC gives the same line for every threat; only adults choose between the family
        // warning and the general one.
        String reply = npc.m_6162_()
            ? "Stay away from me!"
            : familyThreat
                ? "*gets into a defensive pose* Don't threaten my child. I will defend my family!"
                : "*gets into a defensive pose* Back off. That's your only warning.";
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", message);
        NpcDialogueMemory.add(npc, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(npc, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new NpcChatResponsePacket(entityId, npc.m_7755_().getString(), reply));
        // The NPC's own combat response runs after the reply is sent, and then community defense
        // is notified about the same player.
        VillagerCombatAI.reactToThreat(npc, player, familyThreat);
        NpcCommunityDefenseEvents.reactToSpokenThreat(
            player.m_284548_(), npc, player);
    }

    private static void flush(ServerPlayer player, ConversationKey key, PendingMessages pending, int version) {
        // Both checks are needed: a newer add changes the version, and the two-argument remove
        // fails if reactToThreat or another flush already removed this buffer or a new one
        // replaced it.
        if (!pending.isVersion(version) || !PENDING.remove(key, pending))
            return;
        Entity entity = player.m_284548_().m_6815_(key.entityId);
        // The NPC may have been removed, or the player may have moved away, during the delay, so
        // the lookup and distance check are repeated.
        if (!(entity instanceof Villager npc) || player.m_20280_(npc) > MAX_TALK_DISTANCE_SQR)
            return;
        String prompt = pending.combined();
        List<NpcDialogueMemory.Message> history =
            List.copyOf(NpcDialogueMemory.get(npc, player.m_20148_()));
        String system = systemPrompt(npc, player);
        NpcDialogueMemory.add(npc, player.m_20148_(), "user", prompt);
        // NpcAiApi.reply runs on a CompletableFuture worker, not the server thread, and its reply
        // is handed back through m_20194_().execute before any world or memory access. If the call
        // completes exceptionally, the thenAccept stage is skipped and only the user turn stays in
        // memory.
        CompletableFuture.supplyAsync(() -> NpcAiApi.reply(npc, player, system,
                history.stream().map(m -> new NpcAiMessage(m.role(), m.text())).toList(), prompt))
            .thenAccept(reply -> player.m_20194_().execute(() -> {
                // Looked up again because the AI call may take long enough for the NPC to be gone
                // or the player to be out of range.
                Entity current = player.m_284548_().m_6815_(key.entityId);
                if (!(current instanceof Villager liveNpc) || player.m_20280_(liveNpc) > MAX_TALK_DISTANCE_SQR)
                    return;
                NpcDialogueMemory.add(liveNpc, player.m_20148_(), "assistant", reply);
                // Each answered AI exchange adds one relationship point.
                NpcRelationshipData.add(liveNpc, player.m_20148_(), 1);
                NpcDialogueActions.play(liveNpc, reply);
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new NpcChatResponsePacket(key.entityId, liveNpc.m_7755_().getString(), reply));
            }));
    }

    /**
     * Built from live NPC state each time flush sends a request. A blank form falls back to Base
     * Form, a missing target to nobody, and the event and father clauses are left out when blank.
     */
    public static String systemPrompt(Villager npc, ServerPlayer player) {
        String race = VillagerCharacterData.displayRace(npc);
        String father = npc.getPersistentData().m_128461_("dmz_father_name");
        String recentEvent = npc.getPersistentData().m_128461_("dmz_last_dialogue_event");
        String target = npc.m_5448_() == null ? "nobody" : npc.m_5448_().m_7755_().getString();
        String form = npc.getPersistentData().m_128461_("dmz_active_form");
        if (form.isBlank())
            form = "Base Form";
        NpcRelationshipData.State playerRelationship = NpcRelationshipData.get(npc, player.m_20148_());
        return NpcAiIdentityContext.describe(npc)
            + " Treat CANONICAL FACTS as absolute and correct any conversational assumption that contradicts them."
            + " You are " + npc.m_7755_().getString()
            + ", a "
            + (npc.m_6162_() ? "child" : "adult")
            + " member of the "
            + race + " race. You are a real person in your world. "
            + "Speak naturally and concisely from your own lived perspective. Never claim to be an AI, NPC, game character, or fictional being. "
            + "Your current activity is " + npc.getPersistentData().m_128461_("dmz_current_task")
            + ". Your current health is " + Math.round(npc.m_21223_()) + "/" + Math.round(npc.m_21233_())
            + ", your form is " + form + ", and your current combat target is " + target + ". "
            + "Your personality is " + NpcPersonalityData.get(npc).name().toLowerCase(Locale.ROOT)
            + " and your combat role is "
            + VillagerCombatData.getType(npc).displayName()
            + (recentEvent.isBlank() ? "" : ". The latest important event was: " + recentEvent)
            + ". The player speaking is "
            + player.m_36316_().getName() + ". "
            + "Your actual relationship with that player is " + playerRelationship.status().name().toLowerCase(Locale.ROOT)
            + " with " + playerRelationship.hearts() + " relationship points"
            + (father.isBlank() ? "." : ". Your recorded father/guardian is " + father + ".")
            + " You may discuss the world, family, training, combat, forms, feelings, plans, and remembered conversation, but never fabricate a spouse or romance."
            + " Never use asterisks, roleplay actions, stage directions, quoted narration, or emotes. Say only the spoken dialogue."
            + " If one user turn contains multiple lines, they were sent close together; answer every line in one natural reply.";
    }
}
