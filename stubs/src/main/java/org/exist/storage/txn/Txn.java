/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.storage.txn;

/**
 * A database transaction. The stand-in writes each change to RocksDB at once, so a transaction
 * only stands for the call that it belongs to.
 */
public class Txn {
}
