package com.soltedex.connect.server.logger;

import com.soltedex.connect.server.storage.Storage;

/*
* A log storage block that also knows the type of log it contains.
*/
public class LogBlock extends LogStorageBlock {

    /** Gets type of log contained in the block
     *
     * @return  the log type of this block
     */
    public int getType() {
        return blockType;
    }

    /**
     * Package-private, so only classes in this package can create blocks.
     */
    LogBlock(Storage sc, int blockType) {
        super(sc);
        this.blockType = blockType;
    }

    private int blockType;

    public String toString() {
        // The block type is printed by its log type name rather than its number.
        return "LogBlock { " + super.toString() + " blockType = " + LogStorageManager.getLogTypeName(blockType) + " }";
    }
}
