package adblock.rule.manager.subscription;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import adblock.rule.Subscription;

/** The subscriptions list file, one Subscription per line; FilterManager.reload reads it once. */
public class SubscriptionFile {
    public final String path;
    public boolean loaded = false;
    public List<Subscription> subscriptions = new ArrayList<>();

    public SubscriptionFile(String path) {
        this.path = path;
    }

    public boolean save(List<Subscription> list) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
            for (Subscription subscription : list) {
                writer.write(subscription.toString());
                writer.newLine();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Takes the screen's list as the engine's and writes it; a copy, as the screen keeps editing its own. */
    public boolean updateSubscriptions(List<Subscription> items) {
        subscriptions = new ArrayList<>(items);
        loaded = true;
        return save(subscriptions);
    }
}
