package com.example.villagerreplacer.api;

/**
 * One turn of an NPC conversation: who spoke ("user" or "assistant") and what was said.
 */
public record NpcAiMessage(String role, String text) {}
