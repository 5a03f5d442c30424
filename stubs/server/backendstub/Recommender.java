/*
 * Back-end stand-in, not app code: the recommender (startup-backend.md §3.6) over the VOD items
 * and the guide: PUT /profile/<household> (calibration), POST /profile/<household>/scorer
 * {"assetId","rating"}, GET /recommendations?context=zwDefault&profile=<household> and
 * ?context=zwSim<TV|VOD>Default&seed=<id>. The app asks the root of its setting
 * xroad.recommender_root (default: the operator's fixed host); the host name is not checked here.
 * Scores: 0.5, plus 0.2 per like and minus 0.2 per dislike of an item of the same genre; a
 * disliked item itself is left out. Similar items share the seed's genre.
 */
package backendstub;

import backendstub.BackendStub.Reply;
import backendstub.BackendStub.Request;
import backendstub.BackendStub.StubError;
import backendstub.StubData.Event;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

final class Recommender {
    private final StubData data;
    /** Household to {asset id to rating}. */
    private final Map<String, Map<String, Integer>> profiles = new HashMap<>();

    Recommender(StubData data) {
        this.data = data;
    }

    Reply handle(Request request) {
        List<String> path = request.path;
        if (path.get(0).equals("profile") && path.size() == 2 && request.method.equals("PUT")) {
            JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8));
            profiles.computeIfAbsent(path.get(1), k -> new LinkedHashMap<>());
            return Reply.json("{}");
        }
        if (path.get(0).equals("profile") && path.size() == 3 && path.get(2).equals("scorer") && request.method.equals("POST")) {
            JsonObject score = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            profiles.computeIfAbsent(path.get(1), k -> new LinkedHashMap<>())
                    .put(score.get("assetId").getAsString(), Integer.signum(score.get("rating").getAsInt()));
            return Reply.json("{}");
        }
        if (!path.get(0).equals("recommendations") || path.size() != 1) {
            throw new StubError(404, "not found");
        }
        String context = request.param("context", "");
        List<Object[]> scored = new ArrayList<>();
        if (context.equals("zwDefault")) {
            Map<String, Integer> ratings = profiles.getOrDefault(request.param("profile", ""), Map.of());
            for (Candidate c : candidates(true, true)) {
                if (ratings.getOrDefault(c.id, 0) < 0) {
                    continue;
                }
                double score = 0.5;
                String liked = null;
                for (Map.Entry<String, Integer> rating : ratings.entrySet()) {
                    Candidate rated = candidate(rating.getKey());
                    if (rated != null && rated.genre.equals(c.genre)) {
                        score += 0.2 * rating.getValue();
                        liked = rating.getValue() > 0 && !rated.id.equals(c.id) ? rated.title : liked;
                    }
                }
                scored.add(new Object[] {c, Math.max(0, Math.min(1, score)), liked});
            }
        } else if (context.matches("zwSim(TV|VOD)Default")) {
            Candidate seed = candidate(request.param("seed", ""));
            for (Candidate c : candidates(context.equals("zwSimVODDefault"), context.equals("zwSimTVDefault"))) {
                if (seed != null && c.genre.equals(seed.genre) && !c.title.equals(seed.title)) {
                    scored.add(new Object[] {c, 0.9, seed.title});
                }
            }
        } else {
            throw new StubError(404, "unknown context " + context);
        }
        scored.sort(Comparator.comparing((Object[] s) -> -(Double) s[1]).thenComparing(s -> ((Candidate) s[0]).title));
        JsonArray recommendations = new JsonArray();
        for (Object[] s : scored.subList(0, Math.min(20, scored.size()))) {
            JsonObject recommendation = new JsonObject();
            recommendation.addProperty("score", (Double) s[1]);
            JsonArray explanations = new JsonArray();
            explanations.add(explanation(1, "Genre: " + ((Candidate) s[0]).genre));
            if (s[2] != null) {
                explanations.add(explanation(3, "You liked " + s[2]));
            }
            recommendation.add("explanations", explanations);
            recommendation.add("asset", ((Candidate) s[0]).json);
            recommendations.add(recommendation);
        }
        JsonObject reply = new JsonObject();
        reply.add("recommendations", recommendations);
        return Reply.json(reply.toString());
    }

    private static JsonObject explanation(int level, String message) {
        JsonObject explanation = new JsonObject();
        explanation.addProperty("level", level);
        explanation.addProperty("message", message);
        return explanation;
    }

    /** VOD items and guide events that have not ended and start within a day. */
    private List<Candidate> candidates(boolean vod, boolean tv) {
        List<Candidate> candidates = new ArrayList<>();
        if (vod) {
            for (Element item : data.vod.values()) {
                if (item.getTagName().equals("item")) {
                    candidates.add(new Candidate(item));
                }
            }
        }
        long now = System.currentTimeMillis() / 1000;
        if (tv) {
            for (Event event : data.events()) {
                if (event.end() > now && event.start < now + 86400) {
                    candidates.add(new Candidate(event));
                }
            }
        }
        return candidates;
    }

    private Candidate candidate(String id) {
        Element item = data.vod.get(id);
        if (item != null && item.getTagName().equals("item")) {
            return new Candidate(item);
        }
        Event event = data.event(id);
        return event == null ? null : new Candidate(event);
    }

    /** A VOD item or guide event with the recommender's asset JSON. */
    private final class Candidate {
        final String id;
        final String title;
        final String genre;
        final JsonObject json = new JsonObject();

        Candidate(Element item) {
            id = item.getAttribute("id");
            title = item.getAttribute("title");
            genre = item.getAttribute("genre");
            describe("vod", item.getAttribute("description"), item.getAttribute("image"), Integer.parseInt(item.getAttribute("duration")),
                    Integer.parseInt(item.getAttribute("rating")), item.getAttribute("actors"), item.getAttribute("directors"));
        }

        Candidate(Event event) {
            StubData.Slot s = event.slot;
            id = event.id;
            title = s.title;
            genre = s.genre;
            describe("tv", s.description.replace('\u00a7', '\n'), s.image, s.minutes * 60, s.age, s.actors, s.directors);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            json.addProperty("availabilityStartTime", format.format(new Date(event.start * 1000)));
            json.addProperty("availabilityEndTime", format.format(new Date(event.end() * 1000)));
            json.addProperty("sourceId", s.channel);
            json.add("sourceNames", english("long", english("eng", event.channel().title)));
        }

        private void describe(String type, String synopsis, String image, int seconds, int age, String actors, String directors) {
            json.addProperty("assetId", id);
            json.addProperty("assetType", type);
            json.add("titles", english("eng", title));
            json.add("synopses", english("long", english("eng", synopsis)));
            String url = data.base + "/images/recommender/" + image;
            JsonArray imageUrl = new JsonArray();
            imageUrl.add(url);
            json.add("imageUrl", imageUrl);
            JsonArray media = new JsonArray();
            for (int[] size : new int[][] {{1280, 720}, {400, 600}}) {
                JsonObject m = new JsonObject();
                m.addProperty("width", size[0]);
                m.addProperty("height", size[1]);
                m.addProperty("uri", url.replaceFirst("(\\.[a-z]+)$", "_" + size[0] + "x" + size[1] + "$1"));
                media.add(m);
            }
            json.add("media", media);
            json.addProperty("durationSeconds", seconds);
            JsonObject ageCountry = new JsonObject();
            ageCountry.addProperty("XX", age);
            json.add("ageCountry", ageCountry);
            JsonObject persons = new JsonObject();
            persons.add("Actor", people(actors));
            persons.add("Director", people(directors));
            json.add("persons", persons);
        }

        /** The data knows no roles, so actors carry no character. */
        private JsonArray people(String names) {
            JsonArray people = new JsonArray();
            for (String name : names.split(";")) {
                if (!name.isEmpty()) {
                    JsonObject person = new JsonObject();
                    person.add("perLanguage", english("eng", name));
                    people.add(person);
                }
            }
            return people;
        }
    }

    private static JsonObject english(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof JsonObject) {
            object.add(key, (JsonObject) value);
        } else {
            object.addProperty(key, (String) value);
        }
        return object;
    }
}
