package so.aref.db;

import so.aref.db.spi.FSDataTableViewSpi;

/**
 * The rows of a plain table. Each sorted column gets the spi's index and loader.
 */
class FSDataTableViewImpl extends AbstractFSDataTableView {

    FSDataTableViewImpl(FSTable fsTable, FSDataTableViewSpi spi) {
        super(fsTable, spi);
    }

    @Override
    protected FSLoaderWrapper createLoader(int sortedColumn) {
        FSDataTableViewSpi dataSpi = (FSDataTableViewSpi) spi;
        FSIndex index = dataSpi.sortBy(sortedColumn);
        return new FSLoaderWrapper(this, index, dataSpi.loader(index));
    }
}
