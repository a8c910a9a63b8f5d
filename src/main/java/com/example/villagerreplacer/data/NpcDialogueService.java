/*
 * Produces NPC replies by sending a system prompt, earlier messages and the player's line to a
 * chat endpoint and cleaning the answer into speech. reply picks the route: a disabled config
 * gives an offline line, and when the server's m_6982_ check is true, relaying is on and the
 * endpoint is local, the request goes to NpcClientAiRelay; otherwise replyDirect posts it itself.
 * replyDirect retries the send up to six times and tries once to launch a local Ollama process
 * after the first failure. A failure that throws ends in an apology plus an offline line chosen by
 * keyword and by a voice index hashed from the system prompt.
 */
package com.example.villagerreplacer.data;

import com.example.villagerreplacer.network.NpcClientAiRelay;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Sends NPC dialogue to the configured AI endpoint, falling back to built-in offline lines. */
public final class NpcDialogueService {
	/**
	 * One shared client with an 8-second connect limit; each request sets its own overall timeout.
	 */
	private static final HttpClient CLIENT=HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
	/**
	 * Set once a launch is tried; cleared on a successful send or a failed launch, so a later
	 * outage may launch again.
	 */
	private static final AtomicBoolean OLLAMA_START_ATTEMPTED=new AtomicBoolean();

	public static String reply(String system,List<NpcDialogueMemory.Message> history,String user){return reply(system,history,user,false);}
	/** As reply; with keepLines the reply keeps its line breaks, for callers that read it line by line. */
	public static String reply(String system,List<NpcDialogueMemory.Message> history,String user,boolean keepLines){
		NpcDialogueConfig cfg=NpcDialogueConfig.get();
		if(!cfg.enabled)return offlineReply(system,user);
		MinecraftServer server=ServerLifecycleHooks.getCurrentServer();
		if(server!=null&&server.m_6982_()&&cfg.clientRelayEnabled&&isLocal(cfg.endpoint)){
			// Waits at least 5 seconds. A null, blank, failed or timed-out relay gives an offline
			// line without trying the endpoint directly.
			try{String relayed=NpcClientAiRelay.request(server,system,history,user).get(Math.max(5,cfg.clientRelayTimeoutSeconds),TimeUnit.SECONDS);if(relayed!=null&&!relayed.isBlank())return clean(relayed,keepLines);}catch(Throwable ignored){}
			return offlineReply(system,user);
		}
		return replyDirect(system,history,user,keepLines);
	}
	public static String replyDirect(String system,List<NpcDialogueMemory.Message> history,String user){return replyDirect(system,history,user,false);}
	public static String replyDirect(String system,List<NpcDialogueMemory.Message> history,String user,boolean keepLines){
		NpcDialogueConfig cfg=NpcDialogueConfig.get();
		if(!cfg.enabled)return offlineReply(system,user);
		// Messages go in order system, history, user. Ollama bodies add stream false, keep_alive
		// -1 and a 220-token limit, and the text comes from message.content, then response, then
		// ""; other providers read choices[0].message.content. Failed sends sleep 500, 1000, 1500,
		// 2000 and 2500 ms after attempts one to five. A non-2xx status returns a message with the
		// code and up to 180 characters of the body instead of an offline line.
		try{JsonArray messages=new JsonArray();add(messages,"system",system);for(NpcDialogueMemory.Message m:history)add(messages,m.role(),m.text());add(messages,"user",user);JsonObject body=new JsonObject();body.addProperty("model",cfg.model);body.add("messages",messages);if("ollama".equalsIgnoreCase(cfg.provider)){body.addProperty("stream",false);body.addProperty("keep_alive",-1);JsonObject modelOptions=new JsonObject();modelOptions.addProperty("num_predict",220);body.add("options",modelOptions);} HttpRequest.Builder b=HttpRequest.newBuilder(URI.create(cfg.endpoint)).timeout(Duration.ofSeconds(Math.max(5,cfg.timeoutSeconds))).header("Content-Type","application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));if(cfg.apiKey!=null&&!cfg.apiKey.isBlank())b.header("Authorization","Bearer "+cfg.apiKey.trim());HttpRequest request=b.build();HttpResponse<String> response=null;Throwable startupFailure=null;for(int attempt=0;attempt<6&&response==null;attempt++){try{response=CLIENT.send(request,HttpResponse.BodyHandlers.ofString());OLLAMA_START_ATTEMPTED.set(false);}catch(Throwable retryable){startupFailure=retryable;if(attempt==0)autoStartOllama(cfg);if(attempt<5)Thread.sleep(500L*(attempt+1));}}if(response==null)throw new IllegalStateException("Ollama remained unavailable after six attempts",startupFailure);if(response.statusCode()/100!=2){String msg=response.body()==null?"":response.body();if(msg.length()>180)msg=msg.substring(0,180);return "I couldn't reach my thoughts just now. (AI HTTP "+response.statusCode()+(msg.isBlank()?"":": "+msg)+")";}JsonObject json=JsonParser.parseString(response.body()).getAsJsonObject();String text;if("ollama".equalsIgnoreCase(cfg.provider)){if(json.has("error"))throw new IllegalStateException(json.get("error").getAsString());JsonObject message=json.has("message")&&json.get("message").isJsonObject()?json.getAsJsonObject("message"):null;text=message!=null&&message.has("content")?message.get("content").getAsString():json.has("response")?json.get("response").getAsString():"";}else text=json.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();return clean(text,keepLines);}catch(Throwable ignored){return "I tried to answer, but my AI connection is unavailable. "+offlineReply(system,user);}
	}
	/**
	 * Only for provider ollama with autoStartOllama on and a local endpoint. On Windows it prefers
	 * ollama.exe under LOCALAPPDATA\Programs\Ollama, otherwise runs "ollama serve" from the path;
	 * output is discarded and the process is not waited for.
	 */
	private static void autoStartOllama(NpcDialogueConfig cfg){if(!cfg.autoStartOllama||!"ollama".equalsIgnoreCase(cfg.provider)||!isLocal(cfg.endpoint))return;if(!OLLAMA_START_ATTEMPTED.compareAndSet(false,true))return;try{String os=System.getProperty("os.name","").toLowerCase(Locale.ROOT);ProcessBuilder builder;if(os.contains("win")){String local=System.getenv("LOCALAPPDATA");Path installed=local==null?null:Path.of(local,"Programs","Ollama","ollama.exe");builder=installed!=null&&Files.isRegularFile(installed)?new ProcessBuilder(installed.toString(),"serve"):new ProcessBuilder("ollama","serve");}else builder=new ProcessBuilder("ollama","serve");builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);builder.redirectError(ProcessBuilder.Redirect.DISCARD);builder.start();}catch(Throwable ignored){OLLAMA_START_ATTEMPTED.set(false);}}
	/**
	 * A plain substring test over the whole string, with no URL parsing.
	 */
	public static boolean isLocal(String endpoint){if(endpoint==null)return false;String e=endpoint.toLowerCase(Locale.ROOT);return e.contains("127.0.0.1")||e.contains("localhost")||e.contains("[::1]");}
	private static void add(JsonArray a,String role,String content){JsonObject m=new JsonObject();m.addProperty("role",role);m.addProperty("content",content);a.add(m);}
	/**
	 * Strips *action* spans and <think> blocks, even across lines, and removes lines made only of
	 * dashes. Runs of whitespace, including newlines, collapse to one space (with keepLines, line
	 * breaks stay). The result is capped at 1200 characters, and a blank result gets the default line.
	 */
	private static String clean(String raw,boolean keepLines){if(raw==null||raw.isBlank())return "I don't know what to say yet.";String s=raw.replaceAll("\\*[^*]*\\*","").replaceAll("(?is)<think>.*?</think>","").replaceAll("(?m)^\\s*[-–—]*\\s*$","").replaceAll(keepLines?"[^\\S\\n]+":"\\s+"," ").trim();if(s.isBlank())s="I don't know what to say yet.";return s.length()>1200?s.substring(0,1200):s;}
	/**
	 * voice is floorMod of the prompt's hash, 0 to 5, so one NPC prompt always gets the same
	 * variant. Checks run in order and the first match wins: "hit you" is tested before greetings,
	 * and "hi" counts only alone or followed by a space, so "hello" and "hi there" greet but
	 * "hiya" falls through to the generic lines.
	 */
	private static String offlineReply(String system,String message){String q=message==null?"":message.toLowerCase();int voice=Math.floorMod(system.hashCode(),6);if(q.contains("punched you")||q.contains("hit you"))return pick(voice,"Oi! What was that for?","Hey! Keep your hands to yourself!","Ow—why did you do that?","Was that supposed to be funny?","Back off!","You've got one chance to explain that.");if(q.contains("called")&&q.contains("name"))return pick(voice,"Yes? Did you need me?","You called?","That's my name. What's up?","Hm? Were you looking for me?","I'm listening.","Right here—what is it?");if(q.contains("hello")||q.contains("hi ")||q.equals("hi"))return pick(voice,"Hello. It's good to see you.","Hey there! How's your day going?","Oh, hi. Need anything?","Greetings! I hope the village is treating you well.","Hi! I was just thinking about training.","Well, look who showed up. Hello!");if(q.contains("father")||q.contains("family"))return "Family is important to me. I remember those who protect me.";if(q.contains("fight")||q.contains("train"))return "I can train, grow stronger, and defend the people I care about.";if(q.contains("follow"))return "Give me the follow command and I'll stay close.";if(q.contains("who are you")||q.contains("your name"))return "I'm still learning who I am through what happens here.";return pick(voice,"I hear you. Give me a moment to think about that.","That's interesting. Tell me a little more.","Hm... I hadn't looked at it that way before.","You always bring me unusual things to think about.","I understand. What do you want to do next?","All right, I'm listening—keep going.");}
	/**
	 * floorMod keeps the index inside the array even for negative input.
	 */
	private static String pick(int i,String... lines){return lines[Math.floorMod(i,lines.length)];}
	private NpcDialogueService(){}
}
