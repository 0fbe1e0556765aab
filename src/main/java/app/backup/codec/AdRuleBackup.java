/*
 * Packs the ad-block filter state into a Base64 string and restores it. export reads the engine's
 * custom rule text and its subscription list into one JSON object: the rule text goes under
 * "custom" only when it fits maxLength, and the subscriptions go under "subscribed" as one JSON
 * line per URL. It returns null when there is no store or nothing to save. importData decodes the
 * Base64 and hands the whole JSON text to the store's applyConfig, so both sides depend on the
 * same keys.
 */
package app.backup.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

import org.json.JSONObject;

import app.filter.FilterController;
import adblock.rule.Subscription;
import app.log.Logger;
import app.ui.constants.Constants;

public class AdRuleBackup implements BackupCodec {

    /**
     * May be null. export then returns null, and importData fails inside its try and returns
     * false.
     */
    public final FilterController ruleStore;

    public final int maxLength;

    public AdRuleBackup(FilterController ruleStore, int maxLength) {
        this.ruleStore = ruleStore;
        this.maxLength = maxLength;
    }

    @Override
    public String export() {
        FilterController ruleStore = this.ruleStore;
        if (ruleStore == null) {
            return null;
        }
        int maxLength = this.maxLength;
        JSONObject data = new JSONObject();
        try {
            String rules = ruleStore.engine.readFileText();
            // A negative maxLength lifts the cap. With maxLength 1000, a 1500-character rule text
            // is left out, while the subscriptions are still saved.
            if (!TextUtils.isEmpty(rules) && (maxLength < 0 || rules.length() <= maxLength)) {
                data.put("custom", rules);
            }
            List<Subscription> subscriptions = ruleStore.engine.subscriptionFile.subscriptions;
            if (!subscriptions.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Subscription subscription : subscriptions) {
                    // Subscriptions without a URL are skipped, because the URL is the only value
                    // written for each one.
                    if (TextUtils.isEmpty(subscription.url)) {
                        continue;
                    }
                    String entry;
                    try {
                        JSONObject item = new JSONObject();
                        // In org.json, putting null removes the key, so each line ends up holding
                        // only "url".
                        item.put("title", null);
                        item.put("url", subscription.url);
                        item.put("homepage", null);
                        item.put("license", null);
                        item.put("filePath", null);
                        entry = item.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        entry = null;
                    }
                    builder.append(entry);
                    builder.append("\n");
                }
                data.put("subscribed", builder.toString());
            }
        } catch (Exception e) {
            // A failure stops the collecting but keeps what was already put, so the custom rules
            // can still be exported when reading the subscriptions fails.
            e.printStackTrace();
        }
        // Neither key was written, so there is nothing to back up.
        if (data.length() <= 0) {
            return null;
        }
        String text = data.toString().trim();
        return new String(Base64.encode(text.getBytes(Constants.utf8), Base64.DEFAULT), Constants.utf8);
    }

    @Override
    public boolean importData(String data) {
        try {
            String ruleData = new String(Base64.decode(data, Base64.DEFAULT), Constants.utf8);
            if (!TextUtils.isEmpty(ruleData)) {
                // Returns true only when the store reports that the config was applied; null or
                // malformed Base64 lands in the catch and returns false.
                if (ruleStore.applyConfig(ruleData)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    @Override
    public String getKey() {
        return "adrules";
    }
}
