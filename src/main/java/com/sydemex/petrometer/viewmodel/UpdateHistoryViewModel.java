/*
 * Loads the release history from the data service and exposes it as Note items bound through
 * UpdateEntryViewModel. getUpdateHistory clears the list, shows progress, and on a successful
 * result turns each JSON object's version name, creation timestamp and description into a Note. An
 * object that lacks a field or fails to parse is logged and skipped. The list change is fired once
 * after all objects are processed, and progress is hidden on both success and failure.
 */
package com.sydemex.petrometer.viewmodel;

import android.util.Log;
import android.view.View;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Note;
import com.sydemex.petrometer.service.AzureSyncService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UpdateHistoryViewModel extends AbstractPresentationModel {
    private List<Note> updateEntries = new ArrayList<>();

    private int progressVisibility;

    @ItemPresentationModel(UpdateEntryViewModel.class)
    public List<Note> getUpdateEntries() {
        return updateEntries;
    }

    public void getUpdateHistory() {
        // Cleared before the request, so a failed load leaves the list empty, and no change is
        // fired for it.
        updateEntries.clear();

        final AzureSyncService syncService = App.getDataService();
        setProgressVisibility(View.VISIBLE);

        syncService.getUpdateHistory(new AzureSyncService.ListCallback<com.google.gson.JsonObject>(){
            @Override
            public void onResult(List<com.google.gson.JsonObject> objList, int count, boolean success, Exception e) {
                if (success) {
                    for (com.google.gson.JsonObject obj : objList) {
                        try {
                            // A missing version field still throws here, which drops the whole
                            // entry.
                            int version = obj.get("version").getAsInt();
                            String versionName = obj.get("version_name").getAsString();
                            // The creation time arrives as a formatted timestamp string
                            String createTimeStr = obj.get("__createdAt").getAsString();
                            // Expects millisecond timestamps ending in a literal Z; the UTC zone
                            // makes that Z count as UTC, and the English locale keeps parsing
                            // independent of the device locale.
                            SimpleDateFormat azureDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                    Locale.ENGLISH);
                            azureDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date createdAt  = azureDateFormat.parse(createTimeStr);
                            String description = obj.get("description").getAsString();

                            Note entry = new Note(versionName, createdAt, description);
                            updateEntries.add(entry);
                        }
                        catch (Exception ex) {
                            // One bad entry is logged and skipped, and the rest still load.
                            Log.w("update history", "entry left out: " + ex.toString());
                        }
                    }
                    firePropertyChange("updateEntries");
                }
                setProgressVisibility(View.GONE);
            }
        });
    }

    public int getProgressVisibility() {
        return progressVisibility;
    }

    public void setProgressVisibility(int progressVisibility) {
        this.progressVisibility = progressVisibility;
        firePropertyChange("progressVisibility");
    }
}
