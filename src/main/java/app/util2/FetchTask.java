/*
 * Background step of RemoteFetcher: opens a GET connection, stores it in fetcher.connection so the
 * timeout watcher can disconnect it, reads the body into fetcher.body on HTTP 200, and posts a
 * success or failure task back through BrowserUtils.runIfAlive.
 */
package app.util2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.constants.Constants;

/**
 * Fetch task for remote data
 */
public class FetchTask implements Runnable {

    public final RemoteFetcher fetcher;
    public final String url;

    public FetchTask(RemoteFetcher fetcher, String url) {
        this.fetcher = fetcher;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            URL remoteUrl = new URL(url);
            fetcher.connection = (HttpURLConnection) remoteUrl.openConnection();
            fetcher.connection.setRequestMethod("GET"); // 设置请求方法为 GET
            // Read timeout is one second less than the watcher limit: the default 8 gives (8 - 1)
            // * 1000 = 7000 ms.
            fetcher.connection.setReadTimeout((fetcher.timeoutSeconds - 1) * 1000); // 设置读取超时时间

            if (fetcher.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 如果响应码是 200 (OK)，则读取响应内容
                InputStreamReader inputStreamReader = new InputStreamReader(fetcher.connection.getInputStream(), Constants.utf8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no separators
                    // between them.
                    response.append(line);
                }
                bufferedReader.close();
                // The text is encoded as Constants.utf8 bytes and decoded again with
                // Constants.charsetName before the success task reads it.
                fetcher.body = new String(response.toString().getBytes(Constants.utf8),
                        Constants.charsetName);
                BrowserUtils.runIfAlive(fetcher.activity, new FetchSuccessTask(fetcher));
            } else {
                // 否则，执行失败任务
                BrowserUtils.runIfAlive(fetcher.activity, new FetchFailureTask(fetcher));
            }
        } catch (Exception e) {
            // On an exception only the stack trace is printed and no result task is posted, so the
            // loading state ends through RemoteFetcher's TimeoutWatcher while the dialog is
            // showing.
            e.printStackTrace();
        } finally {
            // 断开连接
            // 主要用于在请求生命周期结束时确保资源的释放
            if (fetcher.connection != null) {
                fetcher.connection.disconnect();
            }
        }
    }
}
