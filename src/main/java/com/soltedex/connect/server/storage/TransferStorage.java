/*
 * Wraps a Storage as a reliable service request whose completion is decided by the owning
 * ProducerStorageManager's transferDone.
 */
package com.soltedex.connect.server.storage;

import com.soltedex.connect.server.service.reliable.ReliableServiceRequest;

class TransferStorage extends ReliableServiceRequest {
  private Storage storage;

  private transient int countDoneTries = 0;

  Storage getStorage() {
    return storage;
  }

  TransferStorage(Storage storage) {
    super();
    this.storage = storage;
  }

  public Object clone() {
    // The clone holds storage.clone() instead of sharing the original's Storage reference.
    Storage newStorage = (Storage) storage.clone();
    TransferStorage clone = (TransferStorage) super.clone();
    clone.storage = newStorage;
    return clone;
  }

  public boolean done() {
    // Pre-increment makes the first call pass 1; the transient count restarts at zero after
    // deserialization.
    return ((ProducerStorageManager) storage.getStorageManager()).transferDone(storage, ++countDoneTries);
  }

  public String toString() {
    return "TransferStorage { " + super.toString() + "; storage = " + storage + " } ";
  }
}
