/*
 * Writes a task whose url holds a data URI straight into its output, with no network. The
 * constructor moves the url into filePath and clears it on the task model. call does nothing when
 * AppUtils.isInformationalCode reports the status; otherwise a non-data URI gives error 2, then
 * the sink is opened, AppUtils.writeDataUriTo decodes into it (false gives 40), and the sink is
 * closed. Success sets status 100 and failure sets remark and status 200, each dispatched only
 * when the status actually changes.
 */
package app.download2;

import app.storage.OutputSink;
import app.storage.OutputSinkFactory;
import app.util.AppUtils;
import download.event.DownloadObserver;

import java.io.IOException;

public class PreflightTask implements DownloadTask {
    public final download.store.model.DownloadTask taskInfo;
    public final String filePath;
    public final DownloadObserver progressListener;
    public final OutputSinkFactory sourceFactory;
    public PreflightTask(download.store.model.DownloadTask taskInfo, OutputSinkFactory sourceFactory, DownloadObserver progressListener) {
        this.taskInfo = taskInfo;
        this.filePath = taskInfo.url;
        this.progressListener = progressListener;
        this.sourceFactory = sourceFactory;
        // Because the model's url is cleared here, a second PreflightTask built on the same model
        // would see a null url.
        taskInfo.url =null;
    }

    @Override
    public DownloadResult call() {
        DownloadResult result;
        if(AppUtils.isInformationalCode(taskInfo.status)){
            result= DownloadResult.success();
        }else {
            DownloadError error=null;
            if(AppUtils.isDataUri(filePath)){
                //success
            }else {
                error=new DownloadError(2);
            }
            if(null==error){
                OutputSink outputWriter = null;
                try {
                    try {
                        outputWriter = sourceFactory.open(taskInfo.uriString);
                    } catch (IOException|IllegalArgumentException e) {
                        e.getMessage();
                        error = new DownloadError(12, e);
                    }
                    if (null == error) {
                        boolean success=AppUtils.writeDataUriTo(filePath,outputWriter);
                        if (!success) {
                            error=new DownloadError(40);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = new DownloadError(12, e);
                } finally {
                    if (outputWriter != null) {
                        // Close errors are ignored so they never replace the result already
                        // decided.
                        try {
                            outputWriter.close();
                        } catch (IOException exc) {
                        }
                    }
                }
            }
            if(null==error) {
                int oldStatus=taskInfo.status;
                if (oldStatus!=100) {
                    taskInfo.status=100;
                    progressListener.dispatchStatus(taskInfo,oldStatus,taskInfo.status);
                }
                result = DownloadResult.success();
            }else {
                taskInfo.remark=error.getDescription();
                int oldStatus=taskInfo.status;
                if (taskInfo.status!=200) {
                    taskInfo.status=200;
                    progressListener.dispatchStatus(taskInfo,oldStatus,taskInfo.status);
                }
                result=new DownloadResult(2, error);
            }
        }
        return result;
    }

    @Override
    public void cancel() {

    }
}
