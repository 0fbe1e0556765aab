package p.translate.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.net.PageHtml;
import timber.log.Timber;

/**
 * The translation service's client. The languages are the service's codes, named in the locale
 * given (so the lists need no request); a translation is one GET of
 * {base}/translate?q=TEXT&from=CODE&to=CODE, answered with {"translation": ..., "from": CODE}, where
 * "from" is the detected language when "auto" was asked for. The base URL is the setting
 * SettingsAccessor.getTranslateServerUrl.
 */
public class TranslatorClient implements Translator {
    /** "auto" first: the source list offers detection, the target list starts after it. */
    public static final String[] CODES = ("auto af sq am ar hy az eu be bn bs bg ca ceb zh zh_HANT co hr cs da nl en"
            + " eo et fi fr fy gl ka de el gu ht ha haw he hi hmn hu is ig id ga it ja jv kn kk km rw ko ku ky lo la lv"
            + " lt lb mk mg ms ml mt mi mr mn my ne no ny or ps fa pl pt pa ro ru sm gd sr st sn sd si sk sl so es su sw"
            + " sv tl tg ta tt te th tr tk uk ur ug uz vi cy xh yi yo zu").split(" ");

    public final List<TranslateLanguage> languages = new ArrayList<>();

    public TranslatorClient(Locale locale) {
        for (String code : CODES) {
            Locale language = "zh_HANT".equals(code) ? Locale.forLanguageTag("zh-Hant") : new Locale(code);
            String name = "auto".equals(code) ? "Auto" : language.getDisplayName(locale);
            languages.add(new TranslateLanguage(code, name, code));
        }
    }

    @Override
    public TranslateResult translate(String sourceText, String fromLang, String toLang) {
        HttpURLConnection connection = null;
        try {
            String base = PageHtml.getSettings().getTranslateServerUrl();
            URL url = new URL(base.replaceAll("/+$", "") + "/translate?q=" + URLEncoder.encode(sourceText, "UTF-8")
                    + "&from=" + URLEncoder.encode(fromLang, "UTF-8") + "&to=" + URLEncoder.encode(toLang, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Timber.w("translate: HTTP %d", connection.getResponseCode());
                return null;
            }
            JSONObject reply = new JSONObject(readText(connection.getInputStream()));
            return new TranslateResult(sourceText, reply.getString("translation"), reply.optString("from", fromLang), toLang);
        } catch (IOException | JSONException e) {
            // No answer is no translation: the screen keeps the text as it is.
            Timber.w(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The source languages: detection ("auto") and every language. */
    @Override
    public List<TranslateLanguage> getLanguages() {
        return languages;
    }

    /** The language of code; English for a code the service doesn't have. */
    @Override
    public TranslateLanguage getLanguageByCode(String code) {
        for (TranslateLanguage language : languages) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return getLanguageByCode("en");
    }

    /** By code or by name (a saved or detected language); detection ("auto") when none matches. */
    @Override
    public TranslateLanguage getLanguageByName(String name) {
        for (TranslateLanguage language : languages) {
            if (language.code.equals(name) || language.getDisplayName().equalsIgnoreCase(name)) {
                return language;
            }
        }
        return languages.get(0);
    }

    /** The target languages: all but detection. */
    @Override
    public List<TranslateLanguage> getSupportedLanguages() {
        return languages.subList(1, languages.size());
    }
}
