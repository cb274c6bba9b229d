package server;

import com.evrovan.valdatra.framework.network.Base64CryptoCoding;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The yellow-page search over a listing file (listing.tsv: id, name, numbers, category, city,
 * address; optionally url, coordinates, web site, deal and coupon). search_number.php (params
 * coded Base64Crypto) answers {num_info?, data:[...]}, an entry with a url as a partner row,
 * sug.php (plain) a JSON array of suggestions, detail.php / recommend_detail.php (plain
 * detail_id) the entry's {status, data}; replies other than sug.php are coded Base64Crypto.
 */
public class SearchService {
    private static final int MAX_HINTS = 10;

    private final Base64CryptoCoding coding = new Base64CryptoCoding();
    private final NumberService numbers;
    private volatile File listing = new File("stubs/server/listing.tsv");

    SearchService(NumberService numbers) {
        this.numbers = numbers;
    }

    /** The listing file searched (read on every request, so a test may change it). */
    public void setListing(File listing) {
        this.listing = listing;
    }

    private static final class Entry {
        String id, name, category, city, address, url, location, web, deal, coupon;
        String[] numbers;
    }

    void handle(ReplacementServer.Call c) throws IOException {
        try {
            if (c.path.equals("/search/sug.php")) {
                c.json(hints(c.param("word"), c.param("city")).toString());
            } else if (c.path.equals("/search/search_number.php")) {
                c.text(coding.encodeUTF8ToUTF8(search(coded(c, "words"), coded(c, "place"),
                        coded(c, "category")).toString()));
            } else {
                c.text(coding.encodeUTF8ToUTF8(detail(c.param("detail_id")).toString()));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String coded(ReplacementServer.Call c, String name) throws IOException {
        String v = c.param(name);
        byte[] plain = v == null ? null : coding.decodeUTF8ToBytes(v);
        return plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
    }

    private JSONObject search(String words, String place, String category)
            throws JSONException, IOException {
        JSONObject reply = new JSONObject();
        JSONArray data = new JSONArray();
        Entry owner = null;
        for (Entry e : read()) {
            if (!inCity(e, place) || (category.length() > 0 && !category.equals(e.category))) {
                continue;
            }
            boolean hit = words.length() == 0 ? category.length() > 0
                    : e.name.contains(words) || e.category.contains(words);
            for (String n : e.numbers) {
                hit |= words.length() > 0 && n.contains(words);
                if (n.equals(words) && owner == null) {
                    owner = e;
                }
            }
            if (hit && e.url.length() > 0) {
                // a partner row: a tap opens its web page
                data.put(new JSONObject().put("source", 20).put("name", e.name).put("option", 6).put("url", e.url));
            } else if (hit) {
                JSONArray nums = new JSONArray();
                for (String n : e.numbers) {
                    nums.put(n);
                }
                data.put(new JSONObject().put("source", 1).put("name", e.name).put("number", nums)
                        .put("option", e.address.length() > 0 ? 15 : 1).put("distance", -1)
                        .put("detail_id", e.id).put("hit_words", words).put("cat", e.category));
            }
        }
        if (words.matches("\\d{3,}")) {
            // a number search also tells who the number is: the listing's owner, else its marks
            JSONObject mark = numbers.lookUp(words);
            JSONObject info = new JSONObject().put("source", owner != null ? owner.name : "")
                    .put("tag", owner != null ? owner.category : mark.getString("tag"))
                    .put("amount", owner != null ? 0 : mark.getInt("amount"));
            if (owner != null && !"全国".equals(owner.city)) {
                info.put("place", owner.city);
            }
            reply.put("num_info", info);
        }
        return reply.put("data", data);
    }

    private JSONArray hints(String word, String city) throws IOException {
        Set<String> out = new LinkedHashSet<String>();
        if (word != null && word.length() > 0) {
            for (Entry e : read()) {
                if (inCity(e, city == null ? "" : city) && out.size() < MAX_HINTS) {
                    if (e.category.contains(word)) {
                        out.add(e.category);
                    }
                    if (e.name.contains(word)) {
                        out.add(e.name);
                    }
                }
            }
        }
        out.remove(word); // the client puts the typed word first itself
        return new JSONArray(out);
    }

    private JSONObject detail(String id) throws JSONException, IOException {
        for (Entry e : read()) {
            if (e.id.equals(id)) {
                JSONArray phones = new JSONArray();
                for (String n : e.numbers) {
                    phones.put(n);
                }
                JSONObject data = new JSONObject().put("name", e.name).put("address", e.address)
                        .put("phones", phones);
                if (e.location.length() > 0) {
                    String[] latLon = e.location.split(",");
                    data.put("latitude", Double.parseDouble(latLon[0].trim())).put("longitude", Double.parseDouble(latLon[1].trim()));
                }
                if (e.web.length() > 0) {
                    data.put("official_web", new JSONObject().put("description", "官方网站").put("uri", e.web).put("icon_id", "0"));
                }
                if (e.deal.length() > 0) {
                    String[] d = e.deal.split("\\|");
                    data.put("deals", new JSONArray().put(new JSONObject().put("price", d[0]).put("description", d[1])
                            .put("uri", d[2]).put("icon_id", "4")));
                }
                if (e.coupon.length() > 0) {
                    String[] d = e.coupon.split("\\|");
                    data.put("coupons", new JSONArray().put(new JSONObject().put("description", d[0]).put("uri", d[1])
                            .put("icon_id", "5")));
                }
                return new JSONObject().put("status", "ok").put("data", data);
            }
        }
        return new JSONObject().put("status", "ng");
    }

    /** {name, category} of the listing entry that has this number, null when none has. */
    String[] listed(String number) throws IOException {
        for (Entry e : read()) {
            for (String n : e.numbers) {
                if (n.equals(number)) {
                    return new String[] {e.name, e.category};
                }
            }
        }
        return null;
    }

    /** When the listing last changed, in seconds. */
    long listingTime() {
        return listing.lastModified() / 1000;
    }

    private static boolean inCity(Entry e, String city) {
        return city.length() == 0 || e.city.length() == 0 || "全国".equals(e.city)
                || city.startsWith(e.city) || e.city.startsWith(city);
    }

    /** The trimmed field at this index, "" when the line has fewer. */
    private static String field(String[] fields, int i) {
        return fields.length > i ? fields[i].trim() : "";
    }

    private List<Entry> read() throws IOException {
        List<Entry> entries = new ArrayList<Entry>();
        for (String line : Files.readAllLines(listing.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", -1);
            if (line.startsWith("#") || fields.length < 5) {
                continue;
            }
            Entry e = new Entry();
            e.id = fields[0].trim();
            e.name = fields[1].trim();
            e.numbers = fields[2].trim().split("\\s*,\\s*");
            e.category = fields[3].trim();
            e.city = fields[4].trim();
            e.address = field(fields, 5);
            e.url = field(fields, 6);
            e.location = field(fields, 7);
            e.web = field(fields, 8);
            e.deal = field(fields, 9);
            e.coupon = field(fields, 10);
            entries.add(e);
        }
        return entries;
    }
}
