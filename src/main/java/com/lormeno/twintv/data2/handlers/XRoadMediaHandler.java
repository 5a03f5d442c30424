/*
 * Connects the app to a recommender web service for the current household: personal
 * recommendations, similar-content lists and like/dislike ratings. Each JSON asset the service
 * returns is turned into a VOD Asset or a broadcast ChannelEvent, with artwork picked to fit the
 * screen and a generated description. getItems routes a content reference by reflection to
 * getAssets, getEvents or getRecommendations, all of which funnel into sendRequest and parseAsset.
 * The singleton is chosen per household and holds two pieces of state: calibrationSent, so the
 * profile PUT precedes only the first recommendations fetch, and topScore, which decides whether
 * results are shuffled.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.interfaces.RatingHandler;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.display.DisplayUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class XRoadMediaHandler implements ChannelProvider, RatingHandler{

	private static XRoadMediaHandler instance = null;
	private static Handler handler = AppHelper.getMainHandler();
	
	/**
	 * Set after the first calibration attempt whether or not the PUT succeeded. Only reset, by way
	 * of a new instance, allows another attempt.
	 */
	private boolean calibrationSent = false;
	
	/**
	 * Score of the entry at index 0 of the latest recommendations fetch. An empty response leaves
	 * the previous value in place.
	 */
	private float topScore = 0;
	
	public static XRoadMediaHandler getInstance() {
		if(instance == null) {
			
			// Requires the registry to hold at least one household handler with a household, since
			// index 0 is read directly.
			String householdId = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getId();
			// These households are served by the stub handler
			boolean USE_STUBS = false;
			if("AlexMorgan".equals(householdId) || 
				"ChrisTaylor".equals(householdId)) {
				USE_STUBS = true;
			}
			
			if(USE_STUBS) {
				// The stub subclass replaces the real one for the two listed household ids.
				// Everything else about the singleton stays the same.
				instance = new XRoadMediaStubHandler();
			} else {
				instance = new XRoadMediaHandler();
			}
			return instance;
		}
		return instance;
	}
	
	protected XRoadMediaHandler() {}
	
	/**
	 * The next getInstance call re-reads the household and builds a fresh instance, which clears
	 * calibrationSent and topScore.
	 */
	public static void reset() {
		instance = null;
	}

	
	/**
	 * Expects ISO-like timestamps with a numeric offset such as "+0100" in place of the Z.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	@Override
	public void rate(ContentItem2 contentItem, boolean positive) {
		// The rating work is delegated to RecommendationsRefreshTask, which receives this handler,
		// the item and the like flag.
		new RecommendationsRefreshTask(this, contentItem, positive).execute(new String[]{""});
	}

	// Posts a like (1) or dislike (-1) for the item to the household's scorer
	static void sendRating(ContentItem2 contentItem, boolean positive) {
		// The URL is the recommender root, then "/profile/", the household id and "/scorer". The
		// body is like {"assetId":"42","rating":1}. An IOException is only logged.
		String scorerUrl = Preferences.getString("xroad.recommender_root", "http://api.recommender.example") + "/profile/" + HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getId() + "/scorer";
		JsonObject rating = new JsonObject();
		rating.addProperty("assetId", String.valueOf(contentItem.getId()));
		rating.addProperty("rating", positive ? 1 : -1);
		try {
			HttpClient2.post(scorerUrl, rating.toString(), "application/json");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void lazyLoad(ContentItem2 contentItem) {
		
	}

	@Override
	public Image getImage(ContentItem2 contentItem, boolean hires) {
		return null;
	}
	
	@Override
	public BackgroundTask preload(BackgroundTask task, String crid, Time time) {
		return null;
	}

	// Dispatches to the get<Type>(ContentReference) method matching the reference's type
	@Override
	@SuppressWarnings("rawtypes")
	public List getItems(ContentReference contentRef) {
		// Example: a target type of "Assets" looks for "getAssets", and since matching ignores
		// case, "assets" matches as well. getDeclaredMethods covers only the runtime class, so in
		// the stub subclass it searches only methods declared there. The first method with that
		// name is invoked with the reference as its single argument.
		String methodName = "get" + contentRef.getTarget().getType();
		try {
			
			for (Method m : this.getClass().getDeclaredMethods()) {
				if (m.getName().equalsIgnoreCase(methodName)) {
					return (List)m.invoke(this, contentRef);
				}
			}
			Log.e("TWINTV", "The following method [" + methodName + "] could not be resolved for: " + contentRef.toString() + " in XRoadMediaHandler");
			
		} catch (IllegalArgumentException e) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentRef + " in XRoadMediaHandler");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentRef + " in XRoadMediaHandler");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentRef + " in XRoadMediaHandler");
			if(e.getCause() != null) {
				e.getCause().printStackTrace();
			} else {
				e.printStackTrace();
			}
		}
		
		// Reached when no method matches or the call fails, so callers get an empty list rather
		// than null.
		return new ArrayList();
	}
	
	@Override
	public List getKeywordSuggestions(ContentReference contentRef) {
		return null;
	}

	@Override
	public android.support.v4.content.CursorLoader getCursorLoader(String query, long startTime, long endTime,
			ArrayList columnFields, ArrayList extraRelations) {
		return null;
	}
	@SuppressWarnings("rawtypes")
	public List getAssets(ContentReference contentRef) {
		// The same target id seeds two similar-content queries. The list always holds the VOD
		// catalog first and the TV catalog second.
		List result = new ArrayList<Catalog> ();
		List<ContentItem2> tvAssets = fetchSimilar(contentRef.getTarget().getId(), "TV");
		List<ContentItem2> vodAssets = fetchSimilar(contentRef.getTarget().getId(), "VOD");
		
		Catalog vod = new Catalog(vodAssets);
		vod.setTitle((CharSequence) "VOD");
		
		Catalog tv = new Catalog(tvAssets);
		tv.setTitle((CharSequence) "TV");
		
		result.add(vod);
		result.add(tv);
		return result;
	}
	
	@SuppressWarnings("rawtypes")
	public List getEvents(ContentReference contentRef) {
		// Same result as getAssets, so event and asset references get identical similar-content
		// catalogs.
		List result = new ArrayList<Catalog> ();
		List<ContentItem2> tvAssets = fetchSimilar(contentRef.getTarget().getId(), "TV");
		List<ContentItem2> vodAssets = fetchSimilar(contentRef.getTarget().getId(), "VOD");
		
		Catalog vod = new Catalog(vodAssets);
		vod.setTitle((CharSequence) "VOD");
		
		Catalog tv = new Catalog(tvAssets);
		tv.setTitle((CharSequence) "TV");
		
		result.add(vod);
		result.add(tv);
		return result;
	}
	
	@SuppressWarnings("rawtypes")
	public List getRecommendations(ContentReference contentRef) {
		return fetchRecommendations();
	}
	
	
	/**
	 * Runs in order: a one-time calibration PUT, then the GET for the household's recommendations,
	 * then parsing and de-duplication of each entry.
	 */
	private List fetchRecommendations() {
		List<String> recommendedMediaIds = new ArrayList<String> ();
		// The profile calibration is sent once per handler instance
		if(!calibrationSent) {
			String calibrationUrl = Preferences.getString("xroad.recommender_root", "http://api.recommender.example") + "/profile/" + HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getId();
			try {
				// Sets a calibration factor of 0.5 and three filters, each matching the tip
				// containing a premiere label.
				HttpClient2.put(calibrationUrl, "{\n" +
						"    \"calibrationFactor\": 0.5,\n" + 
						"    \"name\": \"default\",\n" + 
						"    \"filter\": [\n" + 
						"        {\n" + 
						"            \"disjunctType\": \"operatorDefined\",\n" + 
						"            \"conjuncts\": [\n" + 
						"                {\n" + 
						"                    \"constraintType\": \"tip\",\n" + 
						"                    \"operator\": \"contains\",\n" + 
						"                    \"value\": \"Premiere\"\n" + 
						"                }\n" + 
						"            ]\n" + 
						"        },\n" + 
						"        {\n" + 
						"            \"disjunctType\": \"operatorDefined\",\n" + 
						"            \"conjuncts\": [\n" + 
						"                {\n" + 
						"                    \"constraintType\": \"tip\",\n" + 
						"                    \"operator\": \"contains\",\n" + 
						"                    \"value\": \"Season Premiere\"\n" + 
						"                }\n" + 
						"            ]\n" + 
						"        },\n" + 
						"        {\n" + 
						"            \"disjunctType\": \"operatorDefined\",\n" + 
						"            \"conjuncts\": [\n" + 
						"                {\n" + 
						"                    \"constraintType\": \"tip\",\n" + 
						"                    \"operator\": \"contains\",\n" + 
						"                    \"value\": \"Series Premiere\"\n" + 
						"                }\n" + 
						"            ]\n" + 
						"        }\n" + 
						"    ]\n" + 
						"}", "application/json");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Set even after a failed PUT, so a failure is not retried by this instance.
			calibrationSent = true;
		}
		
		List<ContentItem2> result = new ArrayList<ContentItem2> ();
		
		String requestUrl = Preferences.getString("xroad.recommender_root", "http://api.recommender.example") + "/recommendations?context=zwDefault&profile=" + HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getId();
		
		JsonObject response = sendRequest(requestUrl);
		JsonArray jsonRecommendations = response.getAsJsonArray("recommendations");
		
		for(int i = 0; i < jsonRecommendations.size(); i++) {
			JsonObject jRecommendedAsset = jsonRecommendations.get(i).getAsJsonObject().getAsJsonObject("asset");
			float relevancyScore = jsonRecommendations.get(i).getAsJsonObject().get("score").getAsFloat();
			JsonArray explanations = jsonRecommendations.get(i).getAsJsonObject().getAsJsonArray("explanations");
			
			// topScore is taken from whichever entry the service lists first.
			if(i == 0) this.topScore = relevancyScore;
			
			try {
				ContentItem2 asset = parseAsset(jRecommendedAsset, relevancyScore, explanations);
				// De-duplicates by title, keeping the first occurrence, so two airings of one
				// title yield one entry. Entries that throw while parsing are skipped through the
				// catch below.
				if(recommendedMediaIds.contains(asset.getName().toString())) {
					
				} else {
					result.add(asset);
					recommendedMediaIds.add(asset.getName().toString());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// A low top score means the ranking is not meaningful, so the order is shuffled
		if(topScore < 0.51f) {
			// Example: a top score of 0.45 is below 0.51, so the list is shuffled. The fixed seed
			// 123 makes the same input order always produce the same permutation.
			Collections.shuffle(result, new Random(123));
		}
		
		return result;

	}

	private List fetchSimilar(String contentId, String assetType) {
		List<ContentItem2> result = new ArrayList<ContentItem2> ();
		
		List<String> recommendedMediaIds = new ArrayList<String> ();
		// Example: assetType "TV" gives context=zwSimTVDefault with the content id as seed.
		String requestUrl = Preferences.getString("xroad.recommender_root", "http://api.recommender.example") + "/recommendations?context=zwSim" + assetType + "Default&seed=" + contentId;
		
		JsonObject response = sendRequest(requestUrl);
		JsonArray jsonRecommendations = response.getAsJsonArray("recommendations");

		for(int i = 0; i < jsonRecommendations.size(); i++) {
			JsonObject jRecommendedAsset = jsonRecommendations.get(i).getAsJsonObject().getAsJsonObject("asset");
			float relevancyScore = jsonRecommendations.get(i).getAsJsonObject().get("score").getAsFloat();
			JsonArray explanations = jsonRecommendations.get(i).getAsJsonObject().getAsJsonArray("explanations");
			
			try {
				ContentItem2 asset = parseAsset(jRecommendedAsset, relevancyScore, explanations);
				if(recommendedMediaIds.contains(asset.getName().toString())) {
					
				} else {
					result.add(asset);
					recommendedMediaIds.add(asset.getName().toString());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;

	}
	/**
	 * Throws ParseException only from the broadcast time parsing. The callers catch it, together
	 * with any JSON access failure, and skip the entry.
	 */
	protected final ContentItem2 parseAsset(JsonObject jAsset, float relevancyScore, JsonArray explanations) throws ParseException {
		
		String assetId = jAsset.get("assetId").getAsString();
		String assetType = jAsset.get("assetType").getAsString();
		
		String epgTitle = jAsset.get("titles").getAsJsonObject().get("eng").getAsString();
		String epgDescription = "";
		try {
			epgDescription = jAsset.get("synopses").getAsJsonObject().get("long").getAsJsonObject().get("eng").getAsString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The first imageUrl is the fallback if no media entry with width and height beats the
		// initial distance.
		String posterUrl = jAsset.get("imageUrl").getAsJsonArray().get(0).getAsString();
		
		int height = DisplayUtils.getScreenHeight();
		// Example: height 1080, not xlarge, with dpToPx(60) giving 90, yields 12 lines. That
		// becomes 1080/13 = 83, and width is 83*16/9 = 147. TV targets 588x332 and VOD targets
		// 294x415.
		int lines = (int) (height / (DisplayUtils.isXLargeScreen() ? DisplayUtils.dpToPx(120) : DisplayUtils.dpToPx(60)));
		lines = height / (lines + 1);
		int width = (int) (((float)lines) * 16f/9f);
		
		if("vod".equals(assetType)) {
			width *= 2;
			height = lines * 5;
		} else {
			width *= 4;
			height = lines * 4;
		}
		
		/* Pick the most fitting artwork based on height and width suggestions */
		
		int closestDifference = Integer.MAX_VALUE;
		JsonArray artwork = jAsset.get("media").getAsJsonArray();
		for(int k = 0; k < artwork.size(); k++) {
			JsonObject media = (JsonObject) artwork.get(k);
			JsonElement jWidth = media.get("width");
			JsonElement jHeight = media.get("height");
			if(jWidth != null && jHeight != null) {
				int artworkWidth = Integer.parseInt(jWidth.getAsString());
				int artworkHeight = Integer.parseInt(jHeight.getAsString());
				String artworkUrl = media.get("uri").getAsString();
				
				int totalDifference = 0;
				
				// Squared distance from the target. For a 588x332 target, 640x360 artwork scores
				// 28² + 52² = 784 + 2704 = 3488.
				totalDifference += ((artworkHeight - height) * (artworkHeight - height) + (artworkWidth - width) * (artworkWidth - width));
				
				// A landscape target accepts only landscape artwork. A portrait or square target
				// accepts artwork whose width does not exceed its height.
				boolean matchesRatio = width > height ? artworkWidth > artworkHeight : artworkWidth <= artworkHeight; 
				
				if(!matchesRatio) {
					// MAX_VALUE can never be below closestDifference, so artwork with the wrong
					// orientation is never picked.
					totalDifference = Integer.MAX_VALUE;
				} else {
					
					if(artworkWidth < width && artworkHeight < height) {
						// Artwork smaller than the target in both dimensions gets a 10000 penalty,
						// which favours images that can be scaled down.
						totalDifference += 10000;
					}
				}
				
				if(totalDifference < closestDifference) {
					posterUrl = artworkUrl;
					closestDifference = totalDifference;
				}
			}
		}
		
		
		Image cover = new Image(null, posterUrl, "320dpi", -1, -1);
		
		int runtime = jAsset.get("durationSeconds").getAsInt();
		int pmr = 0;
		if(jAsset.get("ageCountry") != null) {
			Iterator<Map.Entry<String, JsonElement>> it = jAsset.get("ageCountry").getAsJsonObject().entrySet().iterator();
			// Only the first entry of the ageCountry map is used as the age rating; without it the
			// rating stays 0.
			if(it.hasNext()) pmr = it.next().getValue().getAsInt();
		}
		String actors = ""; 
		if(jAsset.get("persons") != null && jAsset.get("persons").getAsJsonObject().get("Actor") != null) {
			JsonArray actorObjects = jAsset.get("persons").getAsJsonObject().get("Actor").getAsJsonArray();
			for(int j = 0; j < actorObjects.size(); j++) {
				try {
				// Takes the first language entry for both name and character, building "Name
				// (Role), Name2 (Role2)". An actor missing either field is silently left out.
				String actorName = actorObjects.get(j).getAsJsonObject().get("perLanguage").getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
				String actorRole = actorObjects.get(j).getAsJsonObject().get("character").getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
	
				if(actors.length() > 0) actors += ", ";
				actors += actorName + " (" + actorRole + ")";
				} catch(Exception e) {}
			}
		}
		String director = "";
		if(jAsset.get("persons") != null && jAsset.get("persons").getAsJsonObject().get("Director") != null) {
			JsonArray directorObjects = jAsset.get("persons").getAsJsonObject().get("Director").getAsJsonArray();
			for(int j = 0; j < directorObjects.size(); j++) {
				try {
				String directorName = directorObjects.get(j).getAsJsonObject().get("perLanguage").getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
				
				if(director.length() > 0) director += ", ";
				director += directorName;
				} catch(Exception e) {}
			}
		}
		String description = "";
		for(int i = 0; i < explanations.size(); i++) {
			try {
				int level = explanations.get(i).getAsJsonObject().get("level").getAsInt();
				String message = explanations.get(i).getAsJsonObject().get("message").getAsString();
				
				// Only level-3 explanations count, and the last qualifying one wins. The exact
				// message "You did not like " is ignored.
				if(level == 3) {
					if(!"You did not like ".equals(message)) {
						description = "Recommended because: " + message;
					}
				}
			} catch(Exception e) {}
			
		}
		
		// Example: a score of 0.873 truncates to 87, giving "Matches your profile for 87% //
		// Recommended because: …", then a line break and the synopsis.
		description = "Matches your profile for " + ((int)(relevancyScore * 100)) + "%" + (description.length() > 0 ? " // " + description : "") + "\r\n\n" + epgDescription;

				
		ContentItem2 asset;
		
		// Only assetType "vod" becomes an Asset. Any other type is built as a broadcast
		// ChannelEvent from availability times and source fields.
		if("vod".equals(assetType)) {
			asset = new Asset(assetId, epgTitle);
			((Asset)asset).setImage(cover);
			// Every VOD recommendation plays the same demo stream
			String epgEpisode = null;
			String vodUrl = Preferences.getString("xroad.vod_url", "http://203.0.113.5/vod/content/Moonrise-Kingdom/Moonrise-Kingdom.m3u8");
			String epgCategories[] = null;
			String epgProviders[] = null;
			String epgChannels[] = null;
			
			((Asset)asset).setDetails(epgEpisode, actors, director, description, runtime, null, vodUrl, pmr, epgProviders, null, null);
		} else {
			String availabilityStart = jAsset.get("availabilityStartTime").getAsString();
			String availabilityEnd = jAsset.get("availabilityEndTime").getAsString();
			
			Time epgStart = new Time();
			Time epgEnd = new Time();
			// Both times must match dateFormat; a mismatch throws ParseException out of
			// parseAsset.
			epgStart.set(dateFormat.parse(availabilityStart).getTime());
			epgEnd.set(dateFormat.parse(availabilityEnd).getTime());
			String channelId = jAsset.get("sourceId").getAsString();
			String channelName = jAsset.get("sourceNames").getAsJsonObject().get("long").getAsJsonObject().get("eng").getAsString();
			
			Event e = new Event(assetId, epgTitle, epgStart, epgEnd, channelId, 0);
			// The channel is built only from the source id and long English name found in the
			// asset JSON.
			Channel channel = new Channel(channelId, channelName, channelName, null, false, false, false, false, false, null);
			// The third argument is the current time in epoch seconds.
			asset = new ChannelEvent(e, channel, System.currentTimeMillis() / 1000);
			((Event)asset).setImage(cover);
			((Event)asset).setDescription(description);
			((Event)asset).setAgeRating(pmr);
			((Event)asset).setDetails(actors, director, description, null);
		}
			
		
		return asset;
	}
	
	/**
	 * Returns null when the GET yields no body or anything throws. Every exception is only
	 * printed.
	 */
	private static JsonObject sendRequest(String url) {
		JsonObject result = null;
		try {
			String response = HttpClient2.get(url);
			if(response != null) {
				JsonParser parser = new JsonParser();
				result = parser.parse(response).getAsJsonObject();
			}
		} catch(HandlerException he) {
			he.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
