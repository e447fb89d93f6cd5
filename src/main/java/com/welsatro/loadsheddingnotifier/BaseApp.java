/*
 * Sets up the job library when the app process starts and keeps the suburb search terms typed
 * during this run.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Application;

import com.evernote.android.job.JobManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseApp extends Application {
    /**
     * LinkedHashSet keeps the first-entered order and drops repeated terms; it lives only in
     * memory, so the history ends with the process.
     */
    private final Set<String> searchHistory = new LinkedHashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The job creator is registered at process start, so tagged jobs can be built whenever the
        // library runs them.
        JobManager.create(this).addJobCreator(new AppJobCreator());
    }

    /**
     * The suburb search terms of this run, oldest first.
     */
    public Set<String> getSearchHistory() {
        return searchHistory;
    }
}
