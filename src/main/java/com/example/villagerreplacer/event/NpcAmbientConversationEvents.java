/*
 * Lets pairs of nearby villagers hold short chats that are broadcast to players near the speaker.
 * A villager is checked when f_19797_ modulo 100 equals floorMod of m_19879_ by 100, which keeps
 * the offset in 0..99 even for a negative value. A villager that passes the state checks, its
 * NEXT_TALK time and a 1-in-6 roll picks the closest eligible villager within range. Both then get
 * a 1,200 cooldown, a current-task string and 5 friendship in each direction. Lines come from a
 * scripted topic or, when dialogue is enabled, from NpcAiApi off the server thread, with a
 * four-line script as fallback. schedule spaces the lines over time and hands each one back to the
 * server thread, where speak drops it if the pair no longer qualifies.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.api.NpcAiApi;
import com.example.villagerreplacer.data.NpcAiIdentityContext;
import com.example.villagerreplacer.data.NpcDialogueConfig;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.VillagerCivilizationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcAmbientConversationEvents {
    /**
     * Persistent-data key for the m_46467_ time before which a villager neither starts nor joins a
     * chat.
     */
    private static final String NEXT_TALK = "dmz_next_ambient_talk";

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Skips villagers with m_5803_ true, a non-null m_5448_ or the dmz_civilian_hiding flag,
        // any client-side level, and every tick off this villager's offset.
        if (!(event.getEntity() instanceof Villager first) || first.m_9236_().f_46443_
                || first.m_5803_() || first.m_5448_() != null
                || first.getPersistentData().m_128471_("dmz_civilian_hiding")
                || first.f_19797_ % 100 != Math.floorMod(first.m_19879_(), 100)
                || !(first.m_9236_() instanceof ServerLevel level)) return;

        long now = level.m_46467_();
        if (now < first.getPersistentData().m_128454_(NEXT_TALK)) return;
        // Continues only when m_188503_(6) returns 0.
        if (first.m_217043_().m_188503_(6) != 0) return;

        // Candidates must pass the same state checks and cooldown as the starter; the one with the
        // smallest first.m_20280_ value is taken.
        Villager second = level.m_6443_(Villager.class, new AABB(first.m_20183_()).m_82400_(7),
                villager -> villager != first && villager.m_6084_() && !villager.m_5803_()
                        && villager.m_5448_() == null
                        && !villager.getPersistentData().m_128471_("dmz_civilian_hiding")
                        && now >= villager.getPersistentData().m_128454_(NEXT_TALK))
                .stream().min(Comparator.comparingDouble(first::m_20280_)).orElse(null);
        // Only the villager with the lower UUID starts, so each pair talks once.
        if (second == null || first.m_20148_().compareTo(second.m_20148_()) > 0) return;

        // Both villagers get the same cooldown, so the partner cannot open a second chat until the
        // same time.
        long next = now + 1_200L;
        first.getPersistentData().m_128356_(NEXT_TALK, next);
        second.getPersistentData().m_128356_(NEXT_TALK, next);
        first.getPersistentData().m_128359_("dmz_current_task", "Talking with " + second.m_7755_().getString());
        second.getPersistentData().m_128359_("dmz_current_task", "Talking with " + first.m_7755_().getString());
        // Friendship is added in both directions, 5 each way.
        NpcFriendshipData.add(first, second, 5);
        NpcFriendshipData.add(second, first, 5);
        if (NpcDialogueConfig.get().enabled) {
            // The villagers are read here on the server thread (names, jobs, identities and the
            // fallback script with its random topic); only the AI reply is built off it. Its lines
            // reach schedule only through level.m_7654_().execute.
            String firstName = first.m_7755_().getString();
            String secondName = second.m_7755_().getString();
            String firstJob = VillagerCivilizationData.getJob(first).displayName();
            String secondJob = VillagerCivilizationData.getJob(second).displayName();
            String identities = NpcAiIdentityContext.describe(first) + NpcAiIdentityContext.describe(second);
            // The first four lines of a script chosen now serve as the fallback. The script is
            // drawn with this villager's random source on the server thread.
            List<String> fallback = conversation(first, second).subList(0, 4);
            // supplyAsync without an executor runs on the common fork-join pool. If aiConversation
            // throws, the future completes exceptionally and the thenAccept action never runs, so
            // no lines are scheduled.
            CompletableFuture.supplyAsync(() -> aiConversation(first, firstName, secondName, firstJob, secondJob, identities, fallback))
                    .thenAccept(lines -> level.m_7654_().execute(() ->
                            schedule(level, first, second, lines)));
        } else {
            // With dialogue disabled the whole script is used, which is 4, 6 or 8 lines depending
            // on the topic.
            schedule(level, first, second, conversation(first, second));
        }
    }

    /**
     * Line i waits i * 1,200 wall-clock milliseconds, so four lines start at 0, 1.2, 2.4 and 3.6
     * seconds. Even indexes belong to the first villager.
     */
    private static void schedule(ServerLevel level, Villager first, Villager second, List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            final int index = i;
            CompletableFuture.delayedExecutor(i * 1_200L, TimeUnit.MILLISECONDS).execute(() ->
                    level.m_7654_().execute(() -> speak(level, first, second, lines.get(index), index % 2 == 0)));
        }
    }

    /**
     * Sends the system text and prompt to NpcAiApi.reply with the first villager, a null argument
     * and an empty history, then cleans the reply line by line.
     */
    private static List<String> aiConversation(Villager first, String firstName, String secondName, String firstJob,
                                               String secondJob, String identities, List<String> fallback) {
        String system = "Write a natural conversation between two real people in their world. "
                + identities
                + "Treat those canonical facts as absolute. Neither person knows about games, NPCs, Minecraft, DragonMineZ, mods, prompts, or code. "
                + "Never invent spouses, romance, children, relatives, or adult experiences that conflict with them. Never use roleplay actions, asterisks, quotes, or narration.";
        String prompt = "Write exactly four very short lines for two nearby villagers talking casually. "
                + firstName + " is a " + firstJob + "; " + secondName + " is a " + secondJob + ". "
                + "Alternate speakers exactly as A:, B:, A:, B:. Use the names naturally. "
                + "Keep it village-safe and under 90 characters per line.";
        String result = NpcAiApi.reply(first, null, system, Collections.emptyList(), prompt);
        List<String> lines = new ArrayList<>();
        // Each carriage return becomes a newline first, so a "\r\n" ending splits into an empty
        // piece that is dropped as blank. Lines starting with the two listed prefixes are skipped,
        // and at most four lines are kept.
        for (String raw : result.replace('\r', '\n').split("\\n")) {
            String line = cleanLine(raw, firstName, secondName);
            if (!line.isBlank() && !line.startsWith("I tried to answer")
                    && !line.startsWith("I couldn't reach")) lines.add(line);
            if (lines.size() == 4) break;
        }
        // Fewer than two usable lines falls back to the script chosen before the call. Every
        // script has at least four lines, so subList(0, 4) is in range.
        return lines.size() >= 2 ? lines : fallback;
    }

    /**
     * Strips one leading A: or B: label, then up to three leading "name:" labels for either
     * villager, matched case-insensitively. Pattern.quote makes names with regex characters match
     * literally.
     */
    private static String cleanLine(String raw, String firstName, String secondName) {
        String line = raw.replaceFirst("(?i)^\\s*[AB]\\s*:\\s*", "").trim();
        String names = "(?:" + Pattern.quote(firstName) + "|" + Pattern.quote(secondName) + ")";
        for (int i = 0; i < 3; i++) {
            String cleaned = line.replaceFirst("(?i)^\\s*" + names + "\\s*:\\s*", "").trim();
            if (cleaned.equals(line)) break;
            line = cleaned;
        }
        // Removes each *...* span, then one pair of matching straight or curly quotes. For
        // example, A: Mira: *smiles* "Nice day." ends as Nice day.
        line = line.replaceAll("\\*[^*]*\\*", "").trim();
        if (line.length() >= 2 && ((line.startsWith("\"") && line.endsWith("\""))
                || (line.startsWith("“") && line.endsWith("”")))) line = line.substring(1, line.length() - 1).trim();
        return line;
    }

    /**
     * Draws a topic from 0 to 9. Topic 0 depends on the environment text, topics 1 to 8 are fixed
     * scripts, and only 9 reaches the friendship and job checks further down.
     */
    private static List<String> conversation(Villager first, Villager second) {
        String firstName = first.m_7755_().getString();
        String secondName = second.m_7755_().getString();
        // Reads the first villager's recorded friendship toward the second and defaults to
        // Acquaintance when there is no entry.
        String friendship = NpcFriendshipData.all(first).stream()
                .filter(f -> f.id().equals(second.m_20148_()))
                .findFirst().map(NpcFriendshipData.Friend::status).orElse("Acquaintance");
        int topic = first.m_217043_().m_188503_(10);
        if (topic == 0) {
            String environment = KaioGravityCompatEvents.environmentDescription(first);
            // An environment description containing "dark" or "night" gets the cold-dark script;
            // any other text gets the greeting script.
            if (environment.contains("dark") || environment.contains("night")) return List.of(
                "It's rather chilly here.",
                "The dark side always feels colder.",
                "At least it's peaceful.",
                "True. Daylight feels very far away from here."
            );
            return List.of(
                "Hey, " + secondName + "!",
                "Oh, hi " + firstName + ".",
                "Beautiful weather today, isn't it?",
                "It is. Makes me want to explore beyond the village."
            );
        }
        if (topic == 1) return List.of(
            "Did you hear that noise last night?",
            "I did. I thought it might be a monster.",
            "Should we tell the guards?",
            "Already did. They're checking the walls today."
        );
        if (topic == 2) return List.of(
            "Have you eaten yet?",
            "Not since this morning.",
            "Come with me. I saved some bread.",
            "Really? Thanks, " + firstName + ". I owe you one."
        );
        if (topic == 3) return List.of(
            "I've been thinking about getting stronger.",
            "Then train with me tomorrow.",
            "You won't go easy on me, will you?",
            "Not a chance—but I'll help you back up."
        );
        if (topic == 4) return List.of(
            "Hi!",
            "Hi.",
            "...That's all?",
            "I was trying to sound mysterious.",
            "It needs work.",
            "I knew you were going to say that."
        );
        if (topic == 5) return List.of(
            "Where would you go if you could travel anywhere?",
            "Somewhere quiet, with mountains and a clear sky.",
            "I'd choose a city full of strange food.",
            "Then we'd better visit both someday."
        );
        if (topic == 6) return List.of(
            "Something feels different around here lately.",
            "Different in a good way or a bad way?",
            "I'm not sure yet. Everyone seems busier.",
            "Whatever happens, the village will face it together."
        );
        if (topic == 7) return List.of(
            "Do you think people can really change?",
            "I think they can, if someone gives them a reason.",
            "Even after a serious mistake?",
            "Especially then, if they truly make things right."
        );
        if (topic == 8) return List.of(
            "Morning, " + secondName + "! You look tired.",
            "I stayed up watching the stars.",
            "See anything interesting?",
            "A light crossed the sky faster than any bird. I wonder what it was."
        );
        // Best Friend and Close Friend statuses get the eight-line friendly script.
        if ("Best Friend".equals(friendship) || "Close Friend".equals(friendship)) return List.of(
            "Hello, my friend!",
            "Hi, " + firstName + "! It's good to see you.",
            "How have things been going?",
            "Pretty well. I've been keeping busy around here.",
            "Have you had enough food and rest?",
            "I have. Thanks for always checking on me.",
            "Of course. That's what friends are for.",
            "Let's catch up again soon!"
        );
        String firstJob = VillagerCivilizationData.getJob(first).displayName();
        String secondJob = VillagerCivilizationData.getJob(second).displayName();
        // A shared job other than Civilian gets a job-talk script that uses the lowercased job
        // name.
        if (firstJob.equals(secondJob) && !"Civilian".equals(firstJob)) return List.of(
            "Hello, " + secondName + ".",
            "Hi, " + firstName + "! How is the " + firstJob.toLowerCase() + " work going?",
            "It's been a busy day, but I'm making progress.",
            "Same here. We should help each other sometime.",
            "I'd like that.",
            "Good! We'll make the work easier together."
        );
        return List.of(
            "Hello, " + secondName + ".",
            "Hi, " + firstName + "!",
            "How is your day going?",
            "Good so far. Thanks for asking!",
            "Anything interesting happen lately?",
            "Nothing unusual, but I'm keeping my eyes open.",
            "Do you have plans for later?",
            "I might get some food, then visit the others."
        );
    }

    /**
     * Drops the line when the speaker fails m_6084_ or the first villager's m_20280_ to the second
     * exceeds 100. The name and the text share one color: aqua for the first villager, light
     * purple for the second.
     */
    private static void speak(ServerLevel level, Villager first, Villager second, String text, boolean firstTurn) {
        Villager speaker = firstTurn ? first : second;
        if (!speaker.m_6084_() || first.m_20280_(second) > 100.0) return;
        Component line = Component.m_237113_(speaker.m_7755_().getString() + ": ")
                .m_130940_(firstTurn ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_(text).m_130940_(
                        firstTurn ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE));
        // Only players whose m_20280_ to the speaker is at most 256 receive the line.
        for (ServerPlayer player : level.m_6907_()) if (player.m_20280_(speaker) <= 256) player.m_213846_(line);
    }

    private NpcAmbientConversationEvents() {}
}
