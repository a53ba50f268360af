package com.soltedex.connect.common.dump;

/**
 * Reply that carries no data, only confirmation that a command ran.
 */
public class DumpAck extends com.solritra.common.dump.Dump {
  public DumpAck() {
  }

  /**
   *
   * @return String human readable name of the dump
   */
  public String getText() {
    return "command completed";
  }

  /**
   *
   * @return boolean true if we could add the dump data, false if not
   *
   * Only another DumpAck is accepted; no data is merged, so the
   * result holds a single acknowledgement.
   */
  public boolean addDump(com.solritra.common.dump.Dump dump) {
    return dump instanceof DumpAck;
  }

}
