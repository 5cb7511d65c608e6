/*
 * Runs on a background thread, compares installed templates with the local catalog, and queues an
 * async install for each template that has a newer catalog version. startUpdate creates the
 * runnable, sets its context and starts the thread. run collects the ids to update in a set and
 * then hands them to ExtensionManager. A template missing from the catalog is logged and skipped,
 * and a failure to read the catalog ends the run with nothing installed.
 */
package com.ixneren.vc.cards;

import android.content.Context;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.ExtensionManager;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.Template;
import com.ixneren.vc.cards.extension.CardsExtensionInstaller;
import com.ixneren.vc.common.Catalog;
import com.ixneren.vc.common.CatalogEntry;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ExtensionUpdater implements Runnable {
  private Context context;

  private ExtensionUpdater() {
  }

  public static void startUpdate(Context context) {
    ExtensionUpdater extensionUpdater = new ExtensionUpdater();
    Thread backgroundThread = new Thread(extensionUpdater);
    // Set before start(). Thread.start guarantees that the new thread sees this write.
    extensionUpdater.context = context;
    backgroundThread.start();
  }

  @Override
  public void run() {
    Logger.debug("_VC_ExtensionUpdater", "Running ExtensionUpdater.");

    CatalogReader catalogReader = new CatalogReader(context);
    ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
    // A set, so each id is queued at most once per run.
    Set updatedTemplates = new HashSet();

    try {
      Catalog catalog = catalogReader.loadCatalog();
      Iterator<Template> templateIterator = resourceDatabase.getTemplates().iterator();
      while (templateIterator.hasNext()) {
        Template template = templateIterator.next();
        String templateId = template.getId();
        CatalogEntry entry = catalog.getEntryById(templateId);
        if (entry == null) {
          Logger.error("_VC_ExtensionUpdater", "Existing template " + template.getId() + " without corresponding Catalog entry");
          continue;
        }
        final int catalogVersion = entry.entryVersion;
        final int currentVersion = template.getVersion();
        // Only a strictly newer catalog version counts. Catalog 3 against installed 2 is marked;
        // equal versions are left alone.
        if (catalogVersion > currentVersion) {
          Logger.debug("_VC_ExtensionUpdater", "Marking template: " + templateId + " for update. " + "Current version: " + currentVersion + " Catalog Version:" + catalogVersion);
          updatedTemplates.add(templateId);
        }
      }

      if (!updatedTemplates.isEmpty()) {
        installUpdatedTemplates(updatedTemplates);
      }
    } catch (IOException e) {
      Logger.error("_VC_ExtensionUpdater", "Could not get local catalog for extension update.");
      Logger.log(e.getMessage());
      e.printStackTrace();
    }

    // Drops the context reference once all work is handed off, so this runnable no longer holds
    // it.
    context = null;
  }

  private void installUpdatedTemplates(Set<String> updatedTemplates) {

    Iterator<String> iterator = updatedTemplates.iterator();
    while (iterator.hasNext()) {
      final String templateId = iterator.next();
      // Each install runs asynchronously with its own CardsExtensionInstaller; the loop returns
      // without waiting for any of them.
      ExtensionManager.INSTANCE.installAsync(context, new CardsExtensionInstaller(), templateId);
    }
  }
}
