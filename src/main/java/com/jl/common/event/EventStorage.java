/*
 * Keeps unsent records in one private app file as a single serialized EventCollection. Every
 * method is synchronized on the class, so reads, writes and the existence check do not overlap.
 * Saving merges the new collection with what the file holds and rewrites the file, so the file
 * grows until a read-and-clear takes the records and deletes it. Read and write exceptions are
 * logged and swallowed: a failed read yields an empty collection, and a failed write returns
 * false.
 */
package com.jl.common.event;

import android.content.Context;

import com.jl.common.tools.Assert;
import com.jl.common.tools.Logger;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This Class manager the the event storage
 * Provide three function:
 * 1. Read events from store.
 * 2. Save a events-array to store.
 * 3. Check if we have events storage.
 * <p>
 * Store: By default, events will storage in /data/data/<package name>/files directory.
 */
public final class EventStorage {
    /**
     * isEventFileExist matches this name as a substring, so any file whose name contains it also
     * counts as present.
     */
    public static final String EVENT_STORAGE_FILE_NAME = "jl_EVENT_LOG.log";

    /**
     * Synchronously read events from storage, clean the storage, failing silently
     * Return {@link EventCollection}
     *
     * @Note This method performs I/O
     */
    public static synchronized EventCollection readAndClearStore(Context context) {
        // Checks that this is not the UI thread, since the method reads and deletes a file; the
        // queue calls it from its executor tasks.
        Assert.shouldNotInUIThread();
        Logger.info("JL_EVENTS", "Trying to read events from log file, waiting....");
        if (!isEventFileExist(context)) {
            Logger.info("JL_EVENTS", "Event file does not exist, return directly");
            return new EventCollection();
        }
        // readStorage catches its exceptions and then returns an empty collection instead of
        // throwing.
        EventCollection readCollection = readStorage(context);
        Logger.info("JL_EVENTS", "Read Events should success, read Events count: %d", readCollection.size());
        try {
            // The file is deleted even when the read failed, so records in an unreadable file are
            // discarded. If the delete fails it is only logged, and the same records are read and
            // sent again on the next flush.
            if (!context.getApplicationContext().getFileStreamPath(EVENT_STORAGE_FILE_NAME).delete()) {
                Logger.warning("JL_SDK_ERROR", "Events file delete fail somehow");
            }
        } catch (Exception exception) {
            Logger.warning("JL_EVENTS", "Delete File has Exception, this may cause repeat event post", exception);
        }
        return readCollection;
    }

    public static synchronized EventCollection readStorage(Context context) {
        EventCollection restore = new EventCollection();
        FileInputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            // openFileInput reads from the app's private files directory, the same place the save
            // method's openFileOutput writes.
            inputStream = context.getApplicationContext().openFileInput(EVENT_STORAGE_FILE_NAME);
            objectInputStream = new ObjectInputStream(inputStream);
            EventCollection tempCollection = null;
            try {
                // The file holds exactly one EventCollection. A file with the stream header but no
                // object ends here with EOFException and counts as nothing stored.
                tempCollection = (EventCollection) objectInputStream.readObject();
            } catch (EOFException ignored) {
                // Nothing stored in the file
            }
            if (tempCollection != null) {
                restore.add(tempCollection);
            }
        } catch (FileNotFoundException e) {
            Logger.warning("JL_EVENTS", "Event File Not found when read, this is expected since we might never storage any event to file");
        } catch (Exception e) {
            Logger.error("JL_SDK_ERROR", "Unexpected Exception while read events from file", e);
        } finally {
            // The file stream is closed before the object stream that wraps it; closing the object
            // stream then closes the file stream again, which has no further effect.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.warning("JL_SDK_ERROR", "Exception happen when trying to close %s, this may cause a memory leak", "Events File InputStream", e);
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    Logger.warning("JL_SDK_ERROR", "Exception happen when trying to close %s, this may cause a memory leak", "Event Object InputStream", e);
                }
            }
        }
        return restore;
    }

    /**
     * Saving events to disk, failing silently
     *
     * @Note This method performs I/O
     */
    public static synchronized boolean saveEventToDisk(Context context, EventCollection collection) {

        // An empty collection counts as saved without touching the file; this is how a flush where
        // every send succeeded writes nothing.
        if (collection.size() == 0) {
            return true;
        }
        Assert.shouldNotInUIThread();

        Logger.info("JL_EVENTS", "Trying to storage Events to file, waiting.....");
        // New records come first and stored ones are appended after them; e.g. stored [a, b] plus
        // new [c] is written back as [c, a, b].
        EventCollection temp = new EventCollection();
        temp.add(collection);
        // firstly read stored collection from file
        if (isEventFileExist(context)) {
            // concat read events with temp
            temp.add(readStorage(context));
        }

        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces the file's contents, so the earlier read into temp is what
            // keeps the records stored before.
            fileOutputStream = context.openFileOutput(EVENT_STORAGE_FILE_NAME, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(temp);
            objectOutputStream.flush();
            // The logged count is the number of new records, not the total written.
            Logger.info("JL_EVENTS", "Storage Events should success, storage %d events", collection.size());
            return true;
        } catch (Exception e) {
            Logger.error("JL_SDK_ERROR", "Unexpected Exception while write events to file", e);
        } finally {
            // The file stream is closed first, so the object stream's buffered bytes must already
            // be out; the flush above ensures that.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger.warning("JL_SDK_ERROR", "Exception happen when trying to close %s, this may cause a memory leak", "Events File OutputStream", e);
                }
            }
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    Logger.warning("JL_SDK_ERROR", "Exception happen when trying to close %s, this may cause a memory leak", "Events Object OutputStream", e);
                }
            }
        }
        return false;
    }

    public synchronized static boolean isEventFileExist(Context context) {
        // fileList names the files in the app's private files directory; when the directory is
        // empty the loop never runs and the result is false.
        String[] files = context.getApplicationContext().fileList();
        boolean isEventFileExist = false;
        for (String file : files) {
            if (file.contains(EVENT_STORAGE_FILE_NAME)) {
                isEventFileExist = true;
                break;
            }
        }
        return isEventFileExist;
    }
}
