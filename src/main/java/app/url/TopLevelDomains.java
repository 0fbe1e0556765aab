/*
 * Builds a single process-wide set of top-level domain labels and fills it once, while the class
 * is being initialized. The field initializer creates the set, then the static block passes it
 * names four at a time to StringUtils.addAll and ends with three direct HashSet.add calls. Nothing
 * here reads the set; other code tests membership through the public field. That test is exact
 * string equality, so a caller has to reduce a host to its final label, without dots, in the same
 * case and encoding as the stored text before calling contains.
 */
package app.url;

import java.util.HashSet;

import app.util.StringUtils;

/**
 * Has no instance fields, constructor logic or methods, so all use goes through the static field.
 * The first read of TopLevelDomains.topLevelDomains triggers class initialization, which runs the
 * field initializer and then the static block before the reading code receives the reference.
 */
public class TopLevelDomains {

    // Known top-level domains, in ASCII, punycode and Unicode form.
    public static final HashSet<String> topLevelDomains = new HashSet<>();

    static {
        // This block needs the set to exist already: static initializers run in source order, so
        // the field declaration must stay above it. Every call passes the same set first and the
        // names after it, and all calls run in turn on the initializing thread. The JVM makes
        // other threads that touch the class wait until initialization completes, so they never
        // see a half-filled set.
        StringUtils.addAll(topLevelDomains, "aaa", "aarp", "abarth", "abb");
        // Names are grouped four per call only for layout. Because the target is a HashSet, a name
        // passed twice, in one call or across calls, ends up as one element, so a repeat changes
        // nothing at lookup time.
        StringUtils.addAll(topLevelDomains, "abbott", "abbvie", "abc", "able");
        // Alphabetical order of the ASCII names has no effect on the HashSet, which hashes each
        // string on its own. The order only makes an existing name quick to find in the source,
        // and a new name can be placed at its sorted spot in any call.
        StringUtils.addAll(topLevelDomains, "abogado", "abudhabi", "ac", "academy");
        StringUtils.addAll(topLevelDomains, "accenture", "accountant", "accountants", "aco");
        // Two-letter names such as "ad" and "ae" share the set with longer names like "actor" and
        // "adult". The set keeps no marker of which kind a name is, so code that needs that
        // distinction must derive it from the string itself.
        StringUtils.addAll(topLevelDomains, "actor", "ad", "adac", "ads");
        StringUtils.addAll(topLevelDomains, "adult", "ae", "aeg", "aero");
        StringUtils.addAll(topLevelDomains, "aetna", "af", "afl", "africa");
        StringUtils.addAll(topLevelDomains, "ag", "agakhan", "agency", "ai");
        StringUtils.addAll(topLevelDomains, "aig", "airbus", "airforce", "airtel");
        StringUtils.addAll(topLevelDomains, "akdn", "al", "alfaromeo", "alibaba");
        StringUtils.addAll(topLevelDomains, "alipay", "allfinanz", "allstate", "ally");
        StringUtils.addAll(topLevelDomains, "alsace", "alstom", "am", "amazon");
        StringUtils.addAll(topLevelDomains, "americanexpress", "americanfamily", "amex", "amfam");
        StringUtils.addAll(topLevelDomains, "amica", "amsterdam", "analytics", "android");
        StringUtils.addAll(topLevelDomains, "anquan", "anz", "ao", "aol");
        StringUtils.addAll(topLevelDomains, "apartments", "app", "apple", "aq");
        StringUtils.addAll(topLevelDomains, "aquarelle", "ar", "arab", "aramco");
        StringUtils.addAll(topLevelDomains, "archi", "army", "arpa", "art");
        StringUtils.addAll(topLevelDomains, "arte", "as", "asda", "asia");
        StringUtils.addAll(topLevelDomains, "associates", "at", "athleta", "attorney");
        StringUtils.addAll(topLevelDomains, "au", "auction", "audi", "audible");
        StringUtils.addAll(topLevelDomains, "audio", "auspost", "author", "auto");
        StringUtils.addAll(topLevelDomains, "autos", "avianca", "aw", "aws");
        StringUtils.addAll(topLevelDomains, "ax", "axa", "az", "azure");
        StringUtils.addAll(topLevelDomains, "ba", "baby", "baidu", "banamex");
        StringUtils.addAll(topLevelDomains, "bananarepublic", "band", "bank", "bar");
        StringUtils.addAll(topLevelDomains, "barcelona", "barclaycard", "barclays", "barefoot");
        StringUtils.addAll(topLevelDomains, "bargains", "baseball", "basketball", "bauhaus");
        StringUtils.addAll(topLevelDomains, "bayern", "bb", "bbc", "bbt");
        StringUtils.addAll(topLevelDomains, "bbva", "bcg", "bcn", "bd");
        StringUtils.addAll(topLevelDomains, "be", "beats", "beauty", "beer");
        StringUtils.addAll(topLevelDomains, "bentley", "berlin", "best", "bestbuy");
        StringUtils.addAll(topLevelDomains, "bet", "bf", "bg", "bh");
        StringUtils.addAll(topLevelDomains, "bharti", "bi", "bible", "bid");
        StringUtils.addAll(topLevelDomains, "bike", "bing", "bingo", "bio");
        StringUtils.addAll(topLevelDomains, "biz", "bj", "black", "blackfriday");
        StringUtils.addAll(topLevelDomains, "blockbuster", "blog", "bloomberg", "blue");
        StringUtils.addAll(topLevelDomains, "bm", "bms", "bmw", "bn");
        StringUtils.addAll(topLevelDomains, "bnpparibas", "bo", "boats", "boehringer");
        StringUtils.addAll(topLevelDomains, "bofa", "bom", "bond", "boo");
        StringUtils.addAll(topLevelDomains, "book", "booking", "bosch", "bostik");
        StringUtils.addAll(topLevelDomains, "boston", "bot", "boutique", "box");
        StringUtils.addAll(topLevelDomains, "br", "bradesco", "bridgestone", "broadway");
        StringUtils.addAll(topLevelDomains, "broker", "brother", "brussels", "bt");
        StringUtils.addAll(topLevelDomains, "bugatti", "build", "builders", "business");
        StringUtils.addAll(topLevelDomains, "buy", "buzz", "bv", "bw");
        // Lookups are case-sensitive and every ASCII entry is lower-case, so contains("CA") is
        // false while contains("ca") is true. Lower-case the label first with Locale.ROOT or an
        // ASCII-only mapping, so the result does not depend on the default locale.
        StringUtils.addAll(topLevelDomains, "by", "bz", "bzh", "ca");
        StringUtils.addAll(topLevelDomains, "cab", "cafe", "cal", "call");
        StringUtils.addAll(topLevelDomains, "calvinklein", "cam", "camera", "camp");
        StringUtils.addAll(topLevelDomains, "cancerresearch", "canon", "capetown", "capital");
        StringUtils.addAll(topLevelDomains, "capitalone", "car", "caravan", "cards");
        StringUtils.addAll(topLevelDomains, "care", "career", "careers", "cars");
        StringUtils.addAll(topLevelDomains, "casa", "case", "cash", "casino");
        StringUtils.addAll(topLevelDomains, "cat", "catering", "catholic", "cba");
        StringUtils.addAll(topLevelDomains, "cbn", "cbre", "cbs", "cc");
        StringUtils.addAll(topLevelDomains, "cd", "center", "ceo", "cern");
        StringUtils.addAll(topLevelDomains, "cf", "cfa", "cfd", "cg");
        StringUtils.addAll(topLevelDomains, "ch", "chanel", "channel", "charity");
        StringUtils.addAll(topLevelDomains, "chase", "chat", "cheap", "chintai");
        StringUtils.addAll(topLevelDomains, "christmas", "chrome", "church", "ci");
        StringUtils.addAll(topLevelDomains, "cipriani", "circle", "cisco", "citadel");
        StringUtils.addAll(topLevelDomains, "citi", "citic", "city", "cityeats");
        StringUtils.addAll(topLevelDomains, "ck", "cl", "claims", "cleaning");
        StringUtils.addAll(topLevelDomains, "click", "clinic", "clinique", "clothing");
        StringUtils.addAll(topLevelDomains, "cloud", "club", "clubmed", "cm");
        StringUtils.addAll(topLevelDomains, "cn", "co", "coach", "codes");
        // Worked lookup: for host "Shop.Example.COM", taking the text after the last dot gives
        // "COM", lower-casing gives "com", and contains finds this entry. Passing the whole host,
        // or ".com" with its dot, returns false because no stored name contains a dot.
        StringUtils.addAll(topLevelDomains, "coffee", "college", "cologne", "com");
        StringUtils.addAll(topLevelDomains, "comcast", "commbank", "community", "company");
        StringUtils.addAll(topLevelDomains, "compare", "computer", "comsec", "condos");
        StringUtils.addAll(topLevelDomains, "construction", "consulting", "contact", "contractors");
        StringUtils.addAll(topLevelDomains, "cooking", "cookingchannel", "cool", "coop");
        StringUtils.addAll(topLevelDomains, "corsica", "country", "coupon", "coupons");
        StringUtils.addAll(topLevelDomains, "courses", "cpa", "cr", "credit");
        StringUtils.addAll(topLevelDomains, "creditcard", "creditunion", "cricket", "crown");
        StringUtils.addAll(topLevelDomains, "crs", "cruise", "cruises", "cu");
        StringUtils.addAll(topLevelDomains, "cuisinella", "cv", "cw", "cx");
        StringUtils.addAll(topLevelDomains, "cy", "cymru", "cyou", "cz");
        StringUtils.addAll(topLevelDomains, "dabur", "dad", "dance", "data");
        StringUtils.addAll(topLevelDomains, "date", "dating", "datsun", "day");
        StringUtils.addAll(topLevelDomains, "dclk", "dds", "de", "deal");
        StringUtils.addAll(topLevelDomains, "dealer", "deals", "degree", "delivery");
        StringUtils.addAll(topLevelDomains, "dell", "deloitte", "delta", "democrat");
        StringUtils.addAll(topLevelDomains, "dental", "dentist", "desi", "design");
        StringUtils.addAll(topLevelDomains, "dev", "dhl", "diamonds", "diet");
        StringUtils.addAll(topLevelDomains, "digital", "direct", "directory", "discount");
        StringUtils.addAll(topLevelDomains, "discover", "dish", "diy", "dj");
        StringUtils.addAll(topLevelDomains, "dk", "dm", "dnp", "do");
        StringUtils.addAll(topLevelDomains, "docs", "doctor", "dog", "domains");
        StringUtils.addAll(topLevelDomains, "dot", "download", "drive", "dtv");
        StringUtils.addAll(topLevelDomains, "dubai", "dunlop", "dupont", "durban");
        StringUtils.addAll(topLevelDomains, "dvag", "dvr", "dz", "earth");
        StringUtils.addAll(topLevelDomains, "eat", "ec", "eco", "edeka");
        StringUtils.addAll(topLevelDomains, "edu", "education", "ee", "eg");
        StringUtils.addAll(topLevelDomains, "email", "emerck", "energy", "engineer");
        StringUtils.addAll(topLevelDomains, "engineering", "enterprises", "epson", "equipment");
        StringUtils.addAll(topLevelDomains, "er", "ericsson", "erni", "es");
        StringUtils.addAll(topLevelDomains, "esq", "estate", "et", "etisalat");
        StringUtils.addAll(topLevelDomains, "eu", "eurovision", "eus", "events");
        StringUtils.addAll(topLevelDomains, "exchange", "expert", "exposed", "express");
        StringUtils.addAll(topLevelDomains, "extraspace", "fage", "fail", "fairwinds");
        StringUtils.addAll(topLevelDomains, "faith", "family", "fan", "fans");
        StringUtils.addAll(topLevelDomains, "farm", "farmers", "fashion", "fast");
        StringUtils.addAll(topLevelDomains, "fedex", "feedback", "ferrari", "ferrero");
        StringUtils.addAll(topLevelDomains, "fi", "fiat", "fidelity", "fido");
        StringUtils.addAll(topLevelDomains, "film", "final", "finance", "financial");
        StringUtils.addAll(topLevelDomains, "fire", "firestone", "firmdale", "fish");
        // Each label is a separate element, so one name is not matched by a prefix or extension of
        // it. contains("fish") and contains("fishing") are independent, and a label is found only
        // when it equals an entry in full.
        StringUtils.addAll(topLevelDomains, "fishing", "fit", "fitness", "fj");
        StringUtils.addAll(topLevelDomains, "fk", "flickr", "flights", "flir");
        StringUtils.addAll(topLevelDomains, "florist", "flowers", "fly", "fm");
        StringUtils.addAll(topLevelDomains, "fo", "foo", "food", "foodnetwork");
        StringUtils.addAll(topLevelDomains, "football", "ford", "forex", "forsale");
        StringUtils.addAll(topLevelDomains, "forum", "foundation", "fox", "fr");
        StringUtils.addAll(topLevelDomains, "free", "fresenius", "frl", "frogans");
        StringUtils.addAll(topLevelDomains, "frontdoor", "frontier", "ftr", "fujitsu");
        StringUtils.addAll(topLevelDomains, "fun", "fund", "furniture", "futbol");
        StringUtils.addAll(topLevelDomains, "fyi", "ga", "gal", "gallery");
        StringUtils.addAll(topLevelDomains, "gallo", "gallup", "game", "games");
        StringUtils.addAll(topLevelDomains, "gap", "garden", "gay", "gb");
        StringUtils.addAll(topLevelDomains, "gbiz", "gd", "gdn", "ge");
        StringUtils.addAll(topLevelDomains, "gea", "gent", "genting", "george");
        StringUtils.addAll(topLevelDomains, "gf", "gg", "ggee", "gh");
        StringUtils.addAll(topLevelDomains, "gi", "gift", "gifts", "gives");
        StringUtils.addAll(topLevelDomains, "giving", "gl", "glass", "gle");
        StringUtils.addAll(topLevelDomains, "global", "globo", "gm", "gmail");
        StringUtils.addAll(topLevelDomains, "gmbh", "gmo", "gmx", "gn");
        StringUtils.addAll(topLevelDomains, "godaddy", "gold", "goldpoint", "golf");
        StringUtils.addAll(topLevelDomains, "goo", "goodyear", "goog", "google");
        StringUtils.addAll(topLevelDomains, "gop", "got", "gov", "gp");
        StringUtils.addAll(topLevelDomains, "gq", "gr", "grainger", "graphics");
        StringUtils.addAll(topLevelDomains, "gratis", "green", "gripe", "grocery");
        StringUtils.addAll(topLevelDomains, "group", "gs", "gt", "gu");
        StringUtils.addAll(topLevelDomains, "guardian", "gucci", "guge", "guide");
        // HashSet accepts null, but no call here adds one, so contains(null) returns false instead
        // of throwing. A missing host label therefore gives the same answer as an unknown one, and
        // callers that must tell the two apart have to check for null first.
        StringUtils.addAll(topLevelDomains, "guitars", "guru", "gw", "gy");
        StringUtils.addAll(topLevelDomains, "hair", "hamburg", "hangout", "haus");
        StringUtils.addAll(topLevelDomains, "hbo", "hdfc", "hdfcbank", "health");
        StringUtils.addAll(topLevelDomains, "healthcare", "help", "helsinki", "here");
        StringUtils.addAll(topLevelDomains, "hermes", "hgtv", "hiphop", "hisamitsu");
        StringUtils.addAll(topLevelDomains, "hitachi", "hiv", "hk", "hkt");
        StringUtils.addAll(topLevelDomains, "hm", "hn", "hockey", "holdings");
        StringUtils.addAll(topLevelDomains, "holiday", "homedepot", "homegoods", "homes");
        StringUtils.addAll(topLevelDomains, "homesense", "honda", "horse", "hospital");
        StringUtils.addAll(topLevelDomains, "host", "hosting", "hot", "hoteles");
        StringUtils.addAll(topLevelDomains, "hotels", "hotmail", "house", "how");
        StringUtils.addAll(topLevelDomains, "hr", "hsbc", "ht", "hu");
        StringUtils.addAll(topLevelDomains, "hughes", "hyatt", "hyundai", "ibm");
        StringUtils.addAll(topLevelDomains, "icbc", "ice", "icu", "id");
        StringUtils.addAll(topLevelDomains, "ie", "ieee", "ifm", "ikano");
        StringUtils.addAll(topLevelDomains, "il", "im", "imamat", "imdb");
        StringUtils.addAll(topLevelDomains, "immo", "immobilien", "in", "inc");
        StringUtils.addAll(topLevelDomains, "industries", "infiniti", "info", "ing");
        StringUtils.addAll(topLevelDomains, "ink", "institute", "insurance", "insure");
        StringUtils.addAll(topLevelDomains, "int", "international", "intuit", "investments");
        StringUtils.addAll(topLevelDomains, "io", "ipiranga", "iq", "ir");
        StringUtils.addAll(topLevelDomains, "irish", "is", "ismaili", "ist");
        // "it" shows why the locale matters when lower-casing. Under a Turkish locale,
        // "IT".toLowerCase() yields "ıt" with a dotless i, which misses this entry, while
        // toLowerCase(Locale.ROOT) yields "it" and matches.
        StringUtils.addAll(topLevelDomains, "istanbul", "it", "itau", "itv");
        StringUtils.addAll(topLevelDomains, "jaguar", "java", "jcb", "je");
        StringUtils.addAll(topLevelDomains, "jeep", "jetzt", "jewelry", "jio");
        StringUtils.addAll(topLevelDomains, "jll", "jm", "jmp", "jnj");
        StringUtils.addAll(topLevelDomains, "jo", "jobs", "joburg", "jot");
        StringUtils.addAll(topLevelDomains, "joy", "jp", "jpmorgan", "jprs");
        StringUtils.addAll(topLevelDomains, "juegos", "juniper", "kaufen", "kddi");
        StringUtils.addAll(topLevelDomains, "ke", "kerryhotels", "kerrylogistics", "kerryproperties");
        StringUtils.addAll(topLevelDomains, "kfh", "kg", "kh", "ki");
        StringUtils.addAll(topLevelDomains, "kia", "kids", "kim", "kinder");
        StringUtils.addAll(topLevelDomains, "kindle", "kitchen", "kiwi", "km");
        StringUtils.addAll(topLevelDomains, "kn", "koeln", "komatsu", "kosher");
        StringUtils.addAll(topLevelDomains, "kp", "kpmg", "kpn", "kr");
        StringUtils.addAll(topLevelDomains, "krd", "kred", "kuokgroup", "kw");
        StringUtils.addAll(topLevelDomains, "ky", "kyoto", "kz", "la");
        StringUtils.addAll(topLevelDomains, "lacaixa", "lamborghini", "lamer", "lancaster");
        StringUtils.addAll(topLevelDomains, "lancia", "land", "landrover", "lanxess");
        StringUtils.addAll(topLevelDomains, "lasalle", "lat", "latino", "latrobe");
        StringUtils.addAll(topLevelDomains, "law", "lawyer", "lb", "lc");
        StringUtils.addAll(topLevelDomains, "lds", "lease", "leclerc", "lefrak");
        StringUtils.addAll(topLevelDomains, "legal", "lego", "lexus", "lgbt");
        StringUtils.addAll(topLevelDomains, "li", "lidl", "life", "lifeinsurance");
        StringUtils.addAll(topLevelDomains, "lifestyle", "lighting", "like", "lilly");
        StringUtils.addAll(topLevelDomains, "limited", "limo", "lincoln", "linde");
        StringUtils.addAll(topLevelDomains, "link", "lipsy", "live", "living");
        StringUtils.addAll(topLevelDomains, "lk", "llc", "llp", "loan");
        StringUtils.addAll(topLevelDomains, "loans", "locker", "locus", "loft");
        StringUtils.addAll(topLevelDomains, "lol", "london", "lotte", "lotto");
        StringUtils.addAll(topLevelDomains, "love", "lpl", "lplfinancial", "lr");
        StringUtils.addAll(topLevelDomains, "ls", "lt", "ltd", "ltda");
        StringUtils.addAll(topLevelDomains, "lu", "lundbeck", "luxe", "luxury");
        StringUtils.addAll(topLevelDomains, "lv", "ly", "ma", "macys");
        // The HashSet starts at its default capacity and rehashes into larger tables several times
        // as names arrive. That cost is paid once, during class initialization, and afterwards
        // lookups take constant expected time however many names are stored.
        StringUtils.addAll(topLevelDomains, "madrid", "maif", "maison", "makeup");
        StringUtils.addAll(topLevelDomains, "man", "management", "mango", "map");
        StringUtils.addAll(topLevelDomains, "market", "marketing", "markets", "marriott");
        StringUtils.addAll(topLevelDomains, "marshalls", "maserati", "mattel", "mba");
        StringUtils.addAll(topLevelDomains, "mc", "mckinsey", "md", "me");
        StringUtils.addAll(topLevelDomains, "med", "media", "meet", "melbourne");
        StringUtils.addAll(topLevelDomains, "meme", "memorial", "men", "menu");
        StringUtils.addAll(topLevelDomains, "merckmsd", "mg", "mh", "miami");
        StringUtils.addAll(topLevelDomains, "microsoft", "mil", "mini", "mint");
        StringUtils.addAll(topLevelDomains, "mit", "mitsubishi", "mk", "ml");
        StringUtils.addAll(topLevelDomains, "mlb", "mls", "mm", "mma");
        StringUtils.addAll(topLevelDomains, "mn", "mo", "mobi", "mobile");
        StringUtils.addAll(topLevelDomains, "moda", "moe", "moi", "mom");
        StringUtils.addAll(topLevelDomains, "monash", "money", "monster", "mormon");
        StringUtils.addAll(topLevelDomains, "mortgage", "moscow", "moto", "motorcycles");
        StringUtils.addAll(topLevelDomains, "mov", "movie", "mp", "mq");
        StringUtils.addAll(topLevelDomains, "mr", "ms", "msd", "mt");
        StringUtils.addAll(topLevelDomains, "mtn", "mtr", "mu", "museum");
        StringUtils.addAll(topLevelDomains, "music", "mutual", "mv", "mw");
        StringUtils.addAll(topLevelDomains, "mx", "my", "mz", "na");
        StringUtils.addAll(topLevelDomains, "nab", "nagoya", "name", "natura");
        StringUtils.addAll(topLevelDomains, "navy", "nba", "nc", "ne");
        StringUtils.addAll(topLevelDomains, "nec", "net", "netbank", "netflix");
        StringUtils.addAll(topLevelDomains, "network", "neustar", "new", "news");
        StringUtils.addAll(topLevelDomains, "next", "nextdirect", "nexus", "nf");
        StringUtils.addAll(topLevelDomains, "nfl", "ng", "ngo", "nhk");
        StringUtils.addAll(topLevelDomains, "ni", "nico", "nike", "nikon");
        StringUtils.addAll(topLevelDomains, "ninja", "nissan", "nissay", "nl");
        StringUtils.addAll(topLevelDomains, "no", "nokia", "northwesternmutual", "norton");
        StringUtils.addAll(topLevelDomains, "now", "nowruz", "nowtv", "np");
        StringUtils.addAll(topLevelDomains, "nr", "nra", "nrw", "ntt");
        // A fully qualified host can end in a dot, as in "example.nu.". Taking the text after the
        // last dot then yields no label at all, so strip the trailing dot first; the label becomes
        // "nu", which this entry matches.
        StringUtils.addAll(topLevelDomains, "nu", "nyc", "nz", "obi");
        StringUtils.addAll(topLevelDomains, "observer", "office", "okinawa", "olayan");
        StringUtils.addAll(topLevelDomains, "olayangroup", "oldnavy", "ollo", "om");
        StringUtils.addAll(topLevelDomains, "omega", "one", "ong", "onl");
        StringUtils.addAll(topLevelDomains, "online", "ooo", "open", "oracle");
        StringUtils.addAll(topLevelDomains, "orange", "org", "organic", "origins");
        StringUtils.addAll(topLevelDomains, "osaka", "otsuka", "ott", "ovh");
        StringUtils.addAll(topLevelDomains, "pa", "page", "panasonic", "paris");
        StringUtils.addAll(topLevelDomains, "pars", "partners", "parts", "party");
        StringUtils.addAll(topLevelDomains, "passagens", "pay", "pccw", "pe");
        StringUtils.addAll(topLevelDomains, "pet", "pf", "pfizer", "pg");
        StringUtils.addAll(topLevelDomains, "ph", "pharmacy", "phd", "philips");
        StringUtils.addAll(topLevelDomains, "phone", "photo", "photography", "photos");
        StringUtils.addAll(topLevelDomains, "physio", "pics", "pictet", "pictures");
        StringUtils.addAll(topLevelDomains, "pid", "pin", "ping", "pink");
        StringUtils.addAll(topLevelDomains, "pioneer", "pizza", "pk", "pl");
        StringUtils.addAll(topLevelDomains, "place", "play", "playstation", "plumbing");
        StringUtils.addAll(topLevelDomains, "plus", "pm", "pn", "pnc");
        StringUtils.addAll(topLevelDomains, "pohl", "poker", "politie", "porn");
        // Membership is the only thing the set can answer. It stores no category or status per
        // name, so code that treats some labels differently has to keep that data elsewhere.
        StringUtils.addAll(topLevelDomains, "post", "pr", "pramerica", "praxi");
        StringUtils.addAll(topLevelDomains, "press", "prime", "pro", "prod");
        StringUtils.addAll(topLevelDomains, "productions", "prof", "progressive", "promo");
        StringUtils.addAll(topLevelDomains, "properties", "property", "protection", "pru");
        StringUtils.addAll(topLevelDomains, "prudential", "ps", "pt", "pub");
        StringUtils.addAll(topLevelDomains, "pw", "pwc", "py", "qa");
        StringUtils.addAll(topLevelDomains, "qpon", "quebec", "quest", "racing");
        StringUtils.addAll(topLevelDomains, "radio", "re", "read", "realestate");
        StringUtils.addAll(topLevelDomains, "realtor", "realty", "recipes", "red");
        StringUtils.addAll(topLevelDomains, "redstone", "redumbrella", "rehab", "reise");
        StringUtils.addAll(topLevelDomains, "reisen", "reit", "reliance", "ren");
        StringUtils.addAll(topLevelDomains, "rent", "rentals", "repair", "report");
        StringUtils.addAll(topLevelDomains, "republican", "rest", "restaurant", "review");
        StringUtils.addAll(topLevelDomains, "reviews", "rexroth", "rich", "richardli");
        StringUtils.addAll(topLevelDomains, "ricoh", "ril", "rio", "rip");
        StringUtils.addAll(topLevelDomains, "ro", "rocher", "rocks", "rodeo");
        StringUtils.addAll(topLevelDomains, "rogers", "room", "rs", "rsvp");
        StringUtils.addAll(topLevelDomains, "ru", "rugby", "ruhr", "run");
        StringUtils.addAll(topLevelDomains, "rw", "rwe", "ryukyu", "sa");
        StringUtils.addAll(topLevelDomains, "saarland", "safe", "safety", "sakura");
        StringUtils.addAll(topLevelDomains, "sale", "salon", "samsclub", "samsung");
        StringUtils.addAll(topLevelDomains, "sandvik", "sandvikcoromant", "sanofi", "sap");
        StringUtils.addAll(topLevelDomains, "sarl", "sas", "save", "saxo");
        StringUtils.addAll(topLevelDomains, "sb", "sbi", "sbs", "sc");
        StringUtils.addAll(topLevelDomains, "sca", "scb", "schaeffler", "schmidt");
        StringUtils.addAll(topLevelDomains, "scholarships", "school", "schule", "schwarz");
        StringUtils.addAll(topLevelDomains, "science", "scot", "sd", "se");
        StringUtils.addAll(topLevelDomains, "search", "seat", "secure", "security");
        StringUtils.addAll(topLevelDomains, "seek", "select", "sener", "services");
        StringUtils.addAll(topLevelDomains, "ses", "seven", "sew", "sex");
        StringUtils.addAll(topLevelDomains, "sexy", "sfr", "sg", "sh");
        StringUtils.addAll(topLevelDomains, "shangrila", "sharp", "shaw", "shell");
        StringUtils.addAll(topLevelDomains, "shia", "shiksha", "shoes", "shop");
        StringUtils.addAll(topLevelDomains, "shopping", "shouji", "show", "showtime");
        StringUtils.addAll(topLevelDomains, "si", "silk", "sina", "singles");
        StringUtils.addAll(topLevelDomains, "site", "sj", "sk", "ski");
        StringUtils.addAll(topLevelDomains, "skin", "sky", "skype", "sl");
        StringUtils.addAll(topLevelDomains, "sling", "sm", "smart", "smile");
        StringUtils.addAll(topLevelDomains, "sn", "sncf", "so", "soccer");
        StringUtils.addAll(topLevelDomains, "social", "softbank", "software", "sohu");
        StringUtils.addAll(topLevelDomains, "solar", "solutions", "song", "sony");
        StringUtils.addAll(topLevelDomains, "soy", "spa", "space", "sport");
        StringUtils.addAll(topLevelDomains, "spot", "sr", "srl", "ss");
        StringUtils.addAll(topLevelDomains, "st", "stada", "staples", "star");
        StringUtils.addAll(topLevelDomains, "statebank", "statefarm", "stc", "stcgroup");
        StringUtils.addAll(topLevelDomains, "stockholm", "storage", "store", "stream");
        StringUtils.addAll(topLevelDomains, "studio", "study", "style", "su");
        StringUtils.addAll(topLevelDomains, "sucks", "supplies", "supply", "support");
        StringUtils.addAll(topLevelDomains, "surf", "surgery", "suzuki", "sv");
        StringUtils.addAll(topLevelDomains, "swatch", "swiss", "sx", "sy");
        // Iteration order of a HashSet is unspecified and can change as the table grows, so the
        // source order here is not preserved. Code that prints or serializes the set has to sort
        // first if it needs a stable order.
        StringUtils.addAll(topLevelDomains, "sydney", "systems", "sz", "tab");
        StringUtils.addAll(topLevelDomains, "taipei", "talk", "taobao", "target");
        StringUtils.addAll(topLevelDomains, "tatamotors", "tatar", "tattoo", "tax");
        StringUtils.addAll(topLevelDomains, "taxi", "tc", "tci", "td");
        StringUtils.addAll(topLevelDomains, "tdk", "team", "tech", "technology");
        StringUtils.addAll(topLevelDomains, "tel", "temasek", "tennis", "teva");
        StringUtils.addAll(topLevelDomains, "tf", "tg", "th", "thd");
        StringUtils.addAll(topLevelDomains, "theater", "theatre", "tiaa", "tickets");
        StringUtils.addAll(topLevelDomains, "tienda", "tiffany", "tips", "tires");
        StringUtils.addAll(topLevelDomains, "tirol", "tj", "tjmaxx", "tjx");
        StringUtils.addAll(topLevelDomains, "tk", "tkmaxx", "tl", "tm");
        StringUtils.addAll(topLevelDomains, "tmall", "tn", "to", "today");
        StringUtils.addAll(topLevelDomains, "tokyo", "tools", "top", "toray");
        StringUtils.addAll(topLevelDomains, "toshiba", "total", "tours", "town");
        StringUtils.addAll(topLevelDomains, "toyota", "toys", "tr", "trade");
        StringUtils.addAll(topLevelDomains, "trading", "training", "travel", "travelchannel");
        StringUtils.addAll(topLevelDomains, "travelers", "travelersinsurance", "trust", "trv");
        StringUtils.addAll(topLevelDomains, "tt", "tube", "tui", "tunes");
        StringUtils.addAll(topLevelDomains, "tushu", "tv", "tvs", "tw");
        StringUtils.addAll(topLevelDomains, "tz", "ua", "ubank", "ubs");
        StringUtils.addAll(topLevelDomains, "ug", "uk", "unicom", "university");
        StringUtils.addAll(topLevelDomains, "uno", "uol", "ups", "us");
        StringUtils.addAll(topLevelDomains, "uy", "uz", "va", "vacations");
        StringUtils.addAll(topLevelDomains, "vana", "vanguard", "vc", "ve");
        // These two names contain a non-ASCII letter although they sit in the Latin-sorted block.
        // String.equals compares UTF-16 code units, so a composed ö and an o followed by a
        // combining diaeresis are different strings. Input must be normalized to the same form as
        // these literals before calling contains.
        StringUtils.addAll(topLevelDomains, "vegas", "ventures", "verisign", "vermögensberater");
        // These literals, like the script block further down, depend on javac reading this file
        // with the encoding it was saved in. Compiling with a different source encoding turns them
        // into other strings, and lookups on them then fail without any error.
        StringUtils.addAll(topLevelDomains, "vermögensberatung", "versicherung", "vet", "vg");
        StringUtils.addAll(topLevelDomains, "vi", "viajes", "video", "vig");
        StringUtils.addAll(topLevelDomains, "viking", "villas", "vin", "vip");
        StringUtils.addAll(topLevelDomains, "virgin", "visa", "vision", "viva");
        StringUtils.addAll(topLevelDomains, "vivo", "vlaanderen", "vn", "vodka");
        StringUtils.addAll(topLevelDomains, "volkswagen", "volvo", "vote", "voting");
        StringUtils.addAll(topLevelDomains, "voto", "voyage", "vu", "vuelos");
        StringUtils.addAll(topLevelDomains, "wales", "walmart", "walter", "wang");
        StringUtils.addAll(topLevelDomains, "wanggou", "watch", "watches", "weather");
        StringUtils.addAll(topLevelDomains, "weatherchannel", "webcam", "weber", "website");
        StringUtils.addAll(topLevelDomains, "wed", "wedding", "weibo", "weir");
        StringUtils.addAll(topLevelDomains, "wf", "whoswho", "wien", "wiki");
        StringUtils.addAll(topLevelDomains, "williamhill", "win", "windows", "wine");
        StringUtils.addAll(topLevelDomains, "winners", "wme", "wolterskluwer", "woodside");
        StringUtils.addAll(topLevelDomains, "work", "works", "world", "wow");
        StringUtils.addAll(topLevelDomains, "ws", "wtc", "wtf", "xbox");
        StringUtils.addAll(topLevelDomains, "xerox", "xfinity", "xihuan", "xin");
        // Names starting with "xn--" are ASCII-compatible IDNA labels. They are stored as
        // lower-case ASCII and compared character by character, so a label written as "XN--..."
        // must be lower-cased as well. Nothing here converts between such a label and Unicode
        // text.
        StringUtils.addAll(topLevelDomains, "xn--11b4c3d", "xn--1ck2e1b", "xn--1qqw23a", "xn--2scrj9c");
        StringUtils.addAll(topLevelDomains, "xn--30rr7y", "xn--3bst00m", "xn--3ds443g", "xn--3e0b707e");
        StringUtils.addAll(topLevelDomains, "xn--3hcrj9c", "xn--3pxu8k", "xn--42c2d9a", "xn--45br5cyl");
        StringUtils.addAll(topLevelDomains, "xn--45brj9c", "xn--45q11c", "xn--4dbrk0ce", "xn--4gbrim");
        StringUtils.addAll(topLevelDomains, "xn--54b7fta0cc", "xn--55qw42g", "xn--55qx5d", "xn--5su34j936bgsg");
        StringUtils.addAll(topLevelDomains, "xn--5tzm5g", "xn--6frz82g", "xn--6qq986b3xl", "xn--80adxhks");
        StringUtils.addAll(topLevelDomains, "xn--80ao21a", "xn--80aqecdr1a", "xn--80asehdb", "xn--80aswg");
        StringUtils.addAll(topLevelDomains, "xn--8y0a063a", "xn--90a3ac", "xn--90ae", "xn--90ais");
        // An ACE label and a Unicode spelling are unrelated strings to the HashSet. A host label
        // in Unicode form can match only a Unicode entry, and one in ACE form only an "xn--"
        // entry, so any conversion done with java.net.IDN before the lookup decides which of the
        // two groups can match.
        StringUtils.addAll(topLevelDomains, "xn--9dbq2a", "xn--9et52u", "xn--9krt00a", "xn--b4w605ferd");
        StringUtils.addAll(topLevelDomains, "xn--bck1b9a5dre4c", "xn--c1avg", "xn--c2br7g", "xn--cck2b3b");
        StringUtils.addAll(topLevelDomains, "xn--cckwcxetd", "xn--cg4bki", "xn--clchc0ea0b2g2a9gcd", "xn--czr694b");
        StringUtils.addAll(topLevelDomains, "xn--czrs0t", "xn--czru2d", "xn--d1acj3b", "xn--d1alf");
        StringUtils.addAll(topLevelDomains, "xn--e1a4c", "xn--eckvdtc9d", "xn--efvy88h", "xn--fct429k");
        StringUtils.addAll(topLevelDomains, "xn--fhbei", "xn--fiq228c5hs", "xn--fiq64b", "xn--fiqs8s");
        StringUtils.addAll(topLevelDomains, "xn--fiqz9s", "xn--fjq720a", "xn--flw351e", "xn--fpcrj9c3d");
        StringUtils.addAll(topLevelDomains, "xn--fzc2c9e2c", "xn--fzys8d69uvgm", "xn--g2xx48c", "xn--gckr3f0f");
        StringUtils.addAll(topLevelDomains, "xn--gecrj9c", "xn--gk3at1e", "xn--h2breg3eve", "xn--h2brj9c");
        StringUtils.addAll(topLevelDomains, "xn--h2brj9c8c", "xn--hxt814e", "xn--i1b6b1a6a2e", "xn--imr513n");
        StringUtils.addAll(topLevelDomains, "xn--io0a7i", "xn--j1aef", "xn--j1amh", "xn--j6w193g");
        StringUtils.addAll(topLevelDomains, "xn--jlq480n2rg", "xn--jlq61u9w7b", "xn--jvr189m", "xn--kcrx77d1x4a");
        StringUtils.addAll(topLevelDomains, "xn--kprw13d", "xn--kpry57d", "xn--kput3i", "xn--l1acc");
        StringUtils.addAll(topLevelDomains, "xn--lgbbat1ad8j", "xn--mgb9awbf", "xn--mgba3a3ejt", "xn--mgba3a4f16a");
        StringUtils.addAll(topLevelDomains, "xn--mgba7c0bbn0a", "xn--mgbaakc7dvf", "xn--mgbaam7a8h", "xn--mgbab2bd");
        StringUtils.addAll(topLevelDomains, "xn--mgbah1a3hjkrd", "xn--mgbai9azgqp6j", "xn--mgbayh7gpa", "xn--mgbbh1a");
        StringUtils.addAll(topLevelDomains, "xn--mgbbh1a71e", "xn--mgbc0a9azcg", "xn--mgbca7dzdo", "xn--mgbcpq6gpa1a");
        StringUtils.addAll(topLevelDomains, "xn--mgberp4a5d4ar", "xn--mgbgu82a", "xn--mgbi4ecexp", "xn--mgbpl2fh");
        StringUtils.addAll(topLevelDomains, "xn--mgbt3dhd", "xn--mgbtx2b", "xn--mgbx4cd0ab", "xn--mix891f");
        StringUtils.addAll(topLevelDomains, "xn--mk1bu44c", "xn--mxtq1m", "xn--ngbc5azd", "xn--ngbe9e0a");
        StringUtils.addAll(topLevelDomains, "xn--ngbrx", "xn--node", "xn--nqv7f", "xn--nqv7fs00ema");
        StringUtils.addAll(topLevelDomains, "xn--nyqy26a", "xn--o3cw4h", "xn--ogbpf8fl", "xn--otu796d");
        StringUtils.addAll(topLevelDomains, "xn--p1acf", "xn--p1ai", "xn--pgbs0dh", "xn--pssy2u");
        StringUtils.addAll(topLevelDomains, "xn--q7ce6a", "xn--q9jyb4c", "xn--qcka1pmc", "xn--qxa6a");
        StringUtils.addAll(topLevelDomains, "xn--qxam", "xn--rhqv96g", "xn--rovu88b", "xn--rvc1e0am3e");
        StringUtils.addAll(topLevelDomains, "xn--s9brj9c", "xn--ses554g", "xn--t60b56a", "xn--tckwe");
        // These two ACE names carry a hyphenated suffix after a readable stem, and the whole
        // string, suffix included, is the element. Changing any character produces a different
        // element that matches nothing stored here.
        StringUtils.addAll(topLevelDomains, "xn--tiq49xqyj", "xn--unup4y", "xn--vermgensberater-ctb", "xn--vermgensberatung-pwb");
        StringUtils.addAll(topLevelDomains, "xn--vhquv", "xn--vuq861b", "xn--w4r85el8fhu5dnra", "xn--w4rs40l");
        StringUtils.addAll(topLevelDomains, "xn--wgbh1c", "xn--wgbl6a", "xn--xhq521b", "xn--xkc2al3hye2a");
        StringUtils.addAll(topLevelDomains, "xn--xkc2dl3a5ee0h", "xn--y9a3aq", "xn--yfro4i67o", "xn--ygbi2ammx");
        // After the "xn--" run the list returns to plain ASCII names, still in sorted string
        // order; "xxx" comes after the "xn--" names because 'x' sorts after 'n'.
        StringUtils.addAll(topLevelDomains, "xn--zfr164b", "xxx", "xyz", "yachts");
        StringUtils.addAll(topLevelDomains, "yahoo", "yamaxun", "yandex", "ye");
        StringUtils.addAll(topLevelDomains, "yodobashi", "yoga", "yokohama", "you");
        StringUtils.addAll(topLevelDomains, "youtube", "yt", "yun", "za");
        StringUtils.addAll(topLevelDomains, "zappos", "zara", "zero", "zip");
        // Last ASCII batch. A new ASCII or ACE name can go here or at its sorted spot above, since
        // placement changes neither membership nor lookup cost.
        StringUtils.addAll(topLevelDomains, "zm", "zone", "zuerich", "zw");

        // Unicode Top Level Domains:
        StringUtils.addAll(topLevelDomains, "ελ", "ευ", "бг", "бел");
        // The Unicode names are grouped by script and added to the same set as the ASCII names, so
        // one contains call covers both. A match still needs the caller's label in exactly this
        // form; an upper-case Cyrillic or Greek label has to be lower-cased first, which
        // String.toLowerCase handles for those alphabets.
        StringUtils.addAll(topLevelDomains, "дети", "ею", "католик", "ком");
        StringUtils.addAll(topLevelDomains, "мкд", "мон", "москва", "онлайн");
        // Short Cyrillic names such as "рф" use letters that can look like Latin ones. The set
        // compares code points, so a Latin "p" never matches a Cyrillic "р", and visually similar
        // Latin input does not match these entries.
        StringUtils.addAll(topLevelDomains, "орг", "рус", "рф", "сайт");
        StringUtils.addAll(topLevelDomains, "срб", "укр", "қаз", "հայ");
        // Hebrew and Arabic names are stored in logical order, the order in which they are read,
        // while editors may display them right to left. Neighbours on one source line can appear
        // shuffled on screen, so check edits here against the string contents, not against how the
        // line looks.
        StringUtils.addAll(topLevelDomains, "ישראל", "קום", "ابوظبي", "اتصالات");
        StringUtils.addAll(topLevelDomains, "ارامكو", "الاردن", "البحرين", "الجزائر");
        StringUtils.addAll(topLevelDomains, "السعودية", "العليان", "المغرب", "امارات");
        StringUtils.addAll(topLevelDomains, "ایران", "بارت", "بازار", "بيتك");
        // The set applies no Arabic-specific folding. Letters that look alike but have different
        // code points, such as the Arabic and Persian forms of yeh, make different strings, so
        // input must use the same characters as these literals.
        StringUtils.addAll(topLevelDomains, "بھارت", "تونس", "سودان", "سورية");
        StringUtils.addAll(topLevelDomains, "شبكة", "عراق", "عرب", "عمان");
        StringUtils.addAll(topLevelDomains, "فلسطين", "قطر", "كاثوليك", "كوم");
        StringUtils.addAll(topLevelDomains, "مصر", "مليسيا", "موريتانيا", "موقع");
        // Indic-script names here are built from base letters plus combining vowel signs and
        // marks, each its own code point. A label that omits or reorders one will not match, and
        // String.length of such a name is larger than the number of glyphs it shows.
        StringUtils.addAll(topLevelDomains, "همراه", "پاکستان", "ڀارت", "कॉम");
        StringUtils.addAll(topLevelDomains, "नेट", "भारत", "भारतम्", "भारोत");
        StringUtils.addAll(topLevelDomains, "संगठन", "বাংলা", "ভাৰত", "ভারত");
        StringUtils.addAll(topLevelDomains, "ਭਾਰਤ", "ભારત", "ଭାରତ", "இந்தியா");
        StringUtils.addAll(topLevelDomains, "இலங்கை", "சிங்கப்பூர்", "భారత్", "ಭಾರತ");
        StringUtils.addAll(topLevelDomains, "ഭാരതം", "ලංකා", "คอม", "ไทย");
        // Japanese names use standard-width kana here and kanji below. Half-width katakana input
        // uses different code points, so width must be normalized, for example with NFKC, before
        // lookup.
        StringUtils.addAll(topLevelDomains, "ລາວ", "გე", "みんな", "アマゾン");
        StringUtils.addAll(topLevelDomains, "クラウド", "グーグル", "コム", "ストア");
        StringUtils.addAll(topLevelDomains, "セール", "ファッション", "ポイント", "世界");
        // "中国" and "中國" are stored as two separate entries that differ in one character. The set
        // does no mapping between variant characters, so each spelling matches only itself.
        StringUtils.addAll(topLevelDomains, "中信", "中国", "中國", "中文网");
        StringUtils.addAll(topLevelDomains, "亚马逊", "企业", "佛山", "信息");
        StringUtils.addAll(topLevelDomains, "健康", "八卦", "公司", "公益");
        StringUtils.addAll(topLevelDomains, "台湾", "台灣", "商城", "商店");
        // Entry lengths range from two characters to several. A lookup hashes the query string
        // once, and String caches that hash, so cost depends on the query's length rather than on
        // how many names the set holds.
        StringUtils.addAll(topLevelDomains, "商标", "嘉里", "嘉里大酒店", "在线");
        StringUtils.addAll(topLevelDomains, "大拿", "天主教", "娱乐", "家電");
        StringUtils.addAll(topLevelDomains, "广东", "微博", "慈善", "我爱你");
        StringUtils.addAll(topLevelDomains, "手机", "招聘", "政务", "政府");
        StringUtils.addAll(topLevelDomains, "新加坡", "新闻", "时尚", "書籍");
        StringUtils.addAll(topLevelDomains, "机构", "淡马锡", "游戏", "澳門");
        StringUtils.addAll(topLevelDomains, "点看", "移动", "组织机构", "网址");
        StringUtils.addAll(topLevelDomains, "网店", "网站", "网络", "联通");
        StringUtils.addAll(topLevelDomains, "诺基亚", "谷歌", "购物", "通販");
        StringUtils.addAll(topLevelDomains, "集团", "電訊盈科", "飞利浦", "食品");
        // A Hangul syllable can be written as one precomposed code point or as separate jamo, and
        // the two are different strings to the set. Input and literal must share one normalization
        // form, such as NFC, for these names to match.
        StringUtils.addAll(topLevelDomains, "餐厅", "香格里拉", "香港", "닷넷");
        // The last three names go straight to HashSet.add instead of StringUtils.addAll. add
        // returns false and leaves the set unchanged when a name is already present; the result is
        // ignored here, so a repeated name would pass without notice.
        topLevelDomains.add("닷컴");
        topLevelDomains.add("삼성");
        // After this line the static block ends and class initialization completes. If any earlier
        // call threw, initialization fails with ExceptionInInitializerError, and later uses of the
        // class get NoClassDefFoundError. The final modifier only stops reassignment of the field,
        // not changes to the set. Reads need no locking while nothing modifies the set, but code
        // that changes it must coordinate with readers itself, since HashSet does no
        // synchronization.
        topLevelDomains.add("한국");
    }
}
