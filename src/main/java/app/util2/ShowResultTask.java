package app.util2;

/** Shows a PostSender's result (0 success, 1 failed response, 2 no answer) on the UI thread. */
public class ShowResultTask implements Runnable {
    public final PostSender sender;
    public final int type;

    public ShowResultTask(PostSender sender, int type) {
        this.sender = sender;
        this.type = type;
    }

    @Override
    public void run() {
        sender.showResult(type);
    }
}
